/*
 * Panel that inflates a layout holding a ListView and keeps the context and that ListView in
 * fields for its other members.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravinor.store.R;
import com.bravinor.store.edit.set.adapter.FileListViewAdapter;

import java.util.List;

public class FileLayoutView extends LinearLayout {

    Context context;
    ListView mListView;

    FileListViewAdapter mAdapter;

    List<String> titleListName;

    public FileLayoutView(Context context) {
        this(context, null);
    }

    public FileLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // With this passed as the root, the layout's views become children of this LinearLayout,
        // so the ListView is found through the returned view.
        View view = mLayoutInflater.inflate(R.layout.view_set_file_linear_layout, this);
        mListView = (ListView) view.findViewById(R.id.listview);

    }


    public void updateDate(List<String> fileList) {
        mAdapter.notifyDataSetChanged();
    }
}
