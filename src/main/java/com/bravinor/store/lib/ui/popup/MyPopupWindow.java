/*
 * Shows a list of strings in a white popup. Row taps come from PopAdapter, and both they and the
 * window's own dismissal are reported through the single OnClickImp set by setClick. The listener
 * field is read when each event happens, so it can be set after construction. Tapping a row does
 * not close the window.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A menu of text items; a tap reports the item, and closing the menu is reported too. */
public class MyPopupWindow extends PopupWindow {

    public interface OnClickImp {
        void onDismiss();

        void onClickItem(int position);
    }

    private OnClickImp onClickImp;

    public MyPopupWindow(Context context, List<String> list) {
        super(context);
        ListView listView = new ListView(context);
        // The caller's list goes to the adapter as is, without a copy.
        listView.setAdapter(new PopAdapter(context, list, new PopAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (onClickImp != null) {
                    onClickImp.onClickItem(position);
                }
            }
        }));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onClickImp != null) {
                    onClickImp.onDismiss();
                }
            }
        });
    }

    public void setClick(OnClickImp onClickImp) {
        this.onClickImp = onClickImp;
    }
}
