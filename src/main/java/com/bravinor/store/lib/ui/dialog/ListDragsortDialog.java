/*
 * Lets the user reorder or remove strings in a drag-sort list, edit a number, and optionally
 * switch between several lists with a spinner before confirming. newInstance stores the title, the
 * number as text and the initial list in the arguments. onCreateDialog builds the views and wires
 * the drag, remove and scroll-speed callbacks to the shared adapter. Each spinner switch parks the
 * current list in mapArrayList under the previous spinner position and asks the listener for the
 * new list. The positive button adds the last list and sends the whole map together with the
 * parsed number, while cancel just dismisses with no callback.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.dragsort.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 可拖拽排序加一个EditText控件
 */
public class ListDragsortDialog extends StateDialogFragment {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Needed both for spinner switches, where it supplies the next list, and for the positive
     * result. With none set, a spinner change leaves the list alone and confirming sends nothing.
     */
    private ListDragsortDialogListernerImp listDragsortDialogListerner;

    /**
     * Shared by the drop, remove and scroll-speed callbacks, so it must be the adapter currently
     * on lv. The spinner handler replaces both together.
     */
    private ArrayAdapter<String> adapter;

    private DragSortListView lv;

    private EditText editText;

    /**
     * The list on screen. ArrayAdapter edits the list it was given, so drags and removals are
     * already in this list when it is stored in mapArrayList.
     */
    private ArrayList<String> list;
    private Spinner spinner;

    private Map<Integer, ArrayList<String>> mapArrayList;//存放每次点击的spinner的ArrayList
    /**
     * The spinner position whose list is currently shown. It is the key used to store list on the
     * next switch or on confirm.
     */
    private int selectedPos;

    public void setListDragsortDialogListerner(ListDragsortDialogListernerImp listDragsortDialogListerner){
        this.listDragsortDialogListerner = listDragsortDialogListerner;

    }

    public interface ListDragsortDialogListernerImp extends Serializable {
        /**
         * The map is keyed by spinner position, and editText is the parsed value of the edit
         * field.
         */
        void onClickPositive(Map<Integer, ArrayList<String>> mapArrayList, double editText);
        /**
         * Returns the list to display for the chosen spinner position.
         */
        ArrayList<String> onItemSelected(int position);
    }

    /**
     * 根据传入的参数来决定dialog的内容显示
     * @return
     */
    public static ListDragsortDialog newInstance(String strTitle, double editText,  ArrayList<String> list) {
        ListDragsortDialog dragsortDialog = new ListDragsortDialog();
        Bundle args = new Bundle();
        args.putString("title",strTitle);
        // Stored as text so it can go straight into the EditText: 2.5 becomes "2.5" and 3 becomes
        // "3.0".
        args.putString("editValue", editText + "");
        args.putStringArrayList("dragsortList",list);
        dragsortDialog.setArguments(args);
        return dragsortDialog;
    }

    /**
     * 根据传入的参数来决定dialog的内容显示
     * @return
     */
    public static ListDragsortDialog newInstance(String strTitle, double editText, ArrayList<String> list, String[] spinnerList) {
        ListDragsortDialog dragsortDialog = new ListDragsortDialog();
        Bundle args = new Bundle();
        args.putString("title",strTitle);
        args.putString("editValue", editText + "");
        args.putStringArrayList("dragsortList", list);
        // Only this overload sets "spinnerList". Without it, onCreateDialog hides the spinner.
        args.putStringArray("spinnerList", spinnerList);
        dragsortDialog.setArguments(args);
        return dragsortDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the dialog is closed through its buttons.
        setCancelable(false);
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Only the listener is saved. The edited lists, the map and the spinner position are
        // rebuilt from the arguments when the dialog is built again.
        if(listDragsortDialogListerner !=null){
            outState.putSerializable("imp", listDragsortDialogListerner);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            ListDragsortDialogListernerImp imp = (ListDragsortDialogListernerImp)savedInstanceState.getSerializable("imp");
            if(imp != null){
                this.listDragsortDialogListerner = imp;
            }
        }
    }

    /**
     * 弹出排序Dialog，并初始化依据所传值，也可以预设自定义值
     * @return
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context activity = getActivity();
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //1.得到xml中的布局
        View listLayout = inflater.inflate(R.layout.dialog_dragsort_layout, null);

        editText = (EditText)listLayout.findViewById(R.id.ed_ui_dragsort);
        editText.setText(getArguments().getString("editValue"));

        lv = (DragSortListView) listLayout.findViewById(R.id.list_ui_dragsort);
        lv.setDropListener(onDrop);
        lv.setRemoveListener(onRemove);
        lv.setDragScrollProfile(ssProfile);

        list= getArguments().getStringArrayList("dragsortList");

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dragsort_layout, R.id.text_dragsort_item_set, list) {
            @Override
            public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(R.id.text_dragsort_item_id);
                // Numbers the rows from 1 by position, so after a drag the numbers stay in order
                // while the texts move.
                text.setText("" + (position + 1));
                return view;
            }
        };

        lv.setAdapter(adapter);

        //下拉列表
        spinner = (Spinner) listLayout.findViewById(R.id.sp_ui_dragsort);
        String[] spinnerItems;

        // Null when the three-argument newInstance was used.
        if(getArguments().getStringArray("spinnerList") == null){
            spinner.setVisibility(View.GONE);
        }else {
            spinnerItems = getArguments().getStringArray("spinnerList");
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Stores the list being left under the old position before switching. Choosing
                    // position 2 while 0 is shown stores the current list as key 0 and makes 2
                    // current. mapArrayList is assigned further down in this method, before the
                    // dialog can be shown.
                    mapArrayList.put(selectedPos, list);
                    selectedPos = position;

                    if (listDragsortDialogListerner != null) {
                        // The new list replaces the old one entirely, so any drags made on the old
                        // list survive only in mapArrayList.
                        list = listDragsortDialogListerner.onItemSelected(position);//获取新的数据

                        //缺点：会把拖动好的数据又重新更新了一遍
                        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dragsort_layout, R.id.text_dragsort_item_set, list) {
                            @Override
                            public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView text = (TextView) view.findViewById(R.id.text_dragsort_item_id);
                                text.setText("" + (position + 1));
                                return view;
                            }
                        };
                        // Switching adapters also switches what the drop, remove and speed
                        // callbacks act on, since they read the adapter field.
                        lv.setAdapter(adapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Reset each time the dialog is built, so earlier switches are not carried into a rebuilt
        // dialog.
        mapArrayList = new HashMap<>();
        selectedPos = 0;

        Dialog dialog =  new CustomDialog.Builder(activity)
                .setContentView(listLayout)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(activity.getResources().getString(R.string.button_setup_determine), dialogClickListerner)//加入按钮
                .setNegativeButton(activity.getResources().getString(R.string.button_setup_cancel), dialogClickListerner)
                .create();

        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Uses the activity window's metrics rather than the real display. A width of 1280
            // pixels gives 768.
            int widthPixelsLand = dm.widthPixels;

            WindowManager.LayoutParams params=window.getAttributes();
            params.width = (int) (widthPixelsLand*0.6);
            window.setAttributes(params);
        }

        return dialog;
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // This runs before dismiss. Empty or non-numeric text leaves the dialog open.
                double viewValue;
                try {
                    viewValue = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    break;
                }

                dismiss();

                if (listDragsortDialogListerner != null) {
                    // Stores the list shown at confirm time, overwriting any earlier entry for the
                    // same position. The listener receives this same map object.
                    mapArrayList.put(selectedPos,list);
                    listDragsortDialogListerner.onClickPositive(mapArrayList,viewValue);//将list数据发送回去
                }
                break;
            }
        }
    };


    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves one row. With A, B, C and a drop from 0 to 2, A is removed to give B, C and
            // then inserted at 2 to give B, C, A.
            String item = adapter.getItem(from);

            adapter.notifyDataSetChanged(); // 更新adapter
            adapter.remove(item);
            adapter.insert(item,to);

        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Removes by value, so when the strings repeat, the first equal entry in the list is
            // the one taken out.
            adapter.remove(adapter.getItem(which));
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Past 0.8 the speed jumps to the row count divided by 0.001, so 20 rows give 20000.
            // Below it the speed is linear, so 0.5 gives 5.0.
            if (w > 0.8f) {
                // Traverse all views in a millisecond  每毫秒穿越所有的视图
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };


}
