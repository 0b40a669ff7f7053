/*
 * Shows a titled list of strings with no buttons, placed at the left of the screen without dimming
 * what lies behind, and reports the tapped row. newInstance puts the title and items in the
 * arguments. onCreateDialog turns them into an adapter-backed ListView inside a CustomDialog, and
 * a row tap calls the listener with its position and then dismisses. The listener goes into the
 * saved state under "imp" and is put back on restore when present.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 不带按钮信息的ListView对话框
 */
public class ListNoButtonDialog extends StateDialogFragment {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Optional. With none set, a tap only dismisses.
     */
    private ListNoButtonListernerImp listNoButtonListerner;

    public void setListNoButtonListerner(ListNoButtonListernerImp listNoButtonListerner){
        this.listNoButtonListerner = listNoButtonListerner;

    }

    /**
     * Serializable so it can be kept across recreation, which means an implementation must
     * serialize without error in onSaveState.
     */
    public interface ListNoButtonListernerImp extends Serializable {
        void onItemSelected(int position);
    }

    /**
     * 根据传入的参数来决定dialog的内容显示
     * @return
     */
    public static ListNoButtonDialog newInstance(String strTitle, ArrayList<String> list) {
        // The keys "title" and "list" must match what onCreateDialog reads. A fragment built
        // without this factory has no arguments to read.
        ListNoButtonDialog listDialog = new ListNoButtonDialog();
        Bundle args = new Bundle();
        args.putString("title",strTitle);

        args.putStringArrayList("list",list);
        listDialog.setArguments(args);
        return listDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public void onSaveState(Bundle outState) {
        if(listNoButtonListerner !=null){
            outState.putSerializable("imp", listNoButtonListerner);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Keeps the current listener when the bundle holds none.
        if(savedInstanceState != null){
            ListNoButtonListernerImp imp = (ListNoButtonListernerImp)savedInstanceState.getSerializable("imp");
            if(imp != null){
                this.listNoButtonListerner = imp;
            }
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //1.得到xml中的布局
        View listLayout = inflater.inflate(R.layout.dialog_listview_no_button_layout, null);

        ListView listViewAdd = (ListView) listLayout.findViewById(R.id.list_ui_listview);

        // The list is read again from the arguments each time the dialog is built.
        ArrayList<String> list = getArguments().getStringArrayList("list");



        listViewAdd.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_listview_layout, R.id.text_listview_item, list){
            @Override
            public @NonNull View getView(final int position, View convertView, ViewGroup parent) {
                // A new click listener is attached on every bind, so a recycled row reports its
                // current position. The first row reports 0.
                View view = super.getView(position, convertView, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listNoButtonListerner !=null){
                            listNoButtonListerner.onItemSelected(position);
                        }
                        // Runs after the callback, so the listener sees the dialog still open.
                        dismiss();
                    }
                });
                return view;
            }
        });

        Dialog dialog =  new CustomDialog.Builder(activity)
                .setContentView(listLayout)
                .setTitle(getArguments().getString("title"))
                .create();

        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width of the activity window, which may leave out the system bars. A width of 1920
            // pixels yields 960.
            int widthPixelsLand = dm.widthPixels;

            WindowManager.LayoutParams params=window.getAttributes();
            // Half the window width, so the row layout and title have room to show.
            params.width = (int) (widthPixelsLand*0.5);
            params.dimAmount = 0.0f;// 不能让背景变黑色
            window.setAttributes(params);
            // Together with the zero dim, this keeps the screen beside the dialog visible and
            // undimmed.
            window.setGravity(Gravity.LEFT);
        }

        return dialog;
    }

}
