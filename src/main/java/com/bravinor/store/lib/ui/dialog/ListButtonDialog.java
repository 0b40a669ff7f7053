/*
 * Presents a titled list of strings in a CustomDialog hosted by a fragment and reports which row
 * was tapped. newInstance packs the title and items into the arguments, and onCreateDialog reads
 * them back to build the list. A row tap calls the listener with its position and then dismisses.
 * The listener is written to and read from the saved state under "imp", so it can survive the
 * fragment being recreated.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.DialogUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 不带按钮信息的ListView对话框
 */
public class ListButtonDialog extends StateDialogFragment {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Optional. When it is null, a row tap only closes the dialog.
     */
    private ListNoButtonListernerImp listNoButtonListerner;

    public void setListNoButtonListerner(ListNoButtonListernerImp listNoButtonListerner){
        this.listNoButtonListerner = listNoButtonListerner;

    }

    /**
     * Extends Serializable so an implementation can be written into the saved state. The
     * implementation and everything it holds must therefore be serializable.
     */
    public interface ListNoButtonListernerImp extends Serializable{
        void onItemSelected(int position);
    }

    /**
     * 根据传入的参数来决定dialog的内容显示
     * @return
     */
    public static ListButtonDialog newInstance(String strTitle, ArrayList<String> list) {
        // The argument keys "title" and "list" are the ones onCreateDialog reads, so the dialog
        // expects to be built through this factory rather than the bare constructor.
        ListButtonDialog listDialog = new ListButtonDialog();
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
        // Replaces the listener only when one was saved, so a listener set earlier is kept if the
        // bundle holds none.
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

        // An empty list yields a dialog with no rows.
        ArrayList<String> list = getArguments().getStringArrayList("list");



        listViewAdd.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_listview_layout_c, R.id.text_listview_item, list){
            @Override
            public @NonNull View getView(final int position, View convertView, ViewGroup parent) {
                // getView runs each time a row is bound, so a recycled row gets a fresh listener
                // that captures its current position. Tapping the third row reports 2.
                View view = super.getView(position, convertView, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listNoButtonListerner !=null){
                            listNoButtonListerner.onItemSelected(position);
                        }
                        // Dismiss comes after the callback, so the listener runs while the dialog
                        // is still showing.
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

        // Width is 50% of the real display width.
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Real metrics include the system bar areas, unlike getMetrics, so the width is taken
            // from the whole screen.
            int widthPixels = metrics.widthPixels;

            DisplayMetrics dm1 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);

            WindowManager.LayoutParams params=window.getAttributes();
            // For a real width of 1365 pixels this gives (int) 682.5 = 682.
            params.width = (int) (widthPixels*0.5);
            window.setAttributes(params);
        }

        return dialog;
    }

}
