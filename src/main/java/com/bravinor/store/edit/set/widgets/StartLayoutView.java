/*
 * Shows the consecutive integers from min to max as selectable cells in a two-column grid. The
 * constructor only sets up the RecyclerView, and nothing appears until setStartMaxAndMin builds
 * the adapter. A tap marks that cell selected, then converts its position back to a value by
 * adding min and reports it through onChangeEnd.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.edit.set.adapter.FrameTypeRecycleAdapter;
import com.bravinor.store.edit.set.adapter.GridSpacingItemDecoration;
import com.bravinor.store.lib.ui.indicatorseekbar.IndicatorUtils;

public class StartLayoutView extends LinearLayout {

    RecyclerView recyclerViewMain;
    FrameTypeRecycleAdapter recycleAdapter;
    Context context;
    int max;
    int min;

    OnStartChangeListener onStartChangeListener;

    public StartLayoutView(Context context) {
        this(context, null);
    }

    public StartLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_set_start_linear_layout, this);
        recyclerViewMain = (RecyclerView) view.findViewById(R.id.ry_set_start);

        recyclerViewMain.setLayoutManager(new GridLayoutManager(context,2, RecyclerView.VERTICAL, false));
        // Item spacing is 5 dp, converted to pixels for this context.
        recyclerViewMain.addItemDecoration(new GridSpacingItemDecoration(2,IndicatorUtils.dp2px(context, 5.0F),false));
    }

    /**
     * selectPosition is a value in the range, not an index. Example: min 3, max 6, selectPosition
     * 4 gives values [3, 4, 5, 6] and highlights index 1. max below min makes the array size zero
     * or negative. Each call replaces the adapter and its click handler.
     */
    public void setStartMaxAndMin(int min, int max,int selectPosition) {
        this.min = min;
        this.max = max;
        int []values=new int[max-min+1];
        for(int i=min;i<=max;i++){
            values[i-min]=i;
        }

        recycleAdapter = new FrameTypeRecycleAdapter(context, values);
        recycleAdapter.setOnClickListener(new FrameTypeRecycleAdapter.OnButtonClickImp() {
            @Override
            public void click(int position) {
                recycleAdapter.setSelecte(position);
                // Rebinds every item, so the highlight moves off the previous cell as well as onto
                // the new one.
                recycleAdapter.notifyDataSetChanged();

                if(onStartChangeListener != null) {
                    // min here is the method parameter captured at this call, so position 2 with
                    // min 3 reports 5.
                    onStartChangeListener.onChangeEnd(position+min);
                }
            }
        });

        recycleAdapter.setSelecte(selectPosition - min);
        recyclerViewMain.setAdapter(recycleAdapter);
    }

    public void setOnStartChangeListener(OnStartChangeListener onStartChangeListener) {
        this.onStartChangeListener = onStartChangeListener;
    }

    public interface OnStartChangeListener {
        void onChangeEnd(int startLine);
    }
}
