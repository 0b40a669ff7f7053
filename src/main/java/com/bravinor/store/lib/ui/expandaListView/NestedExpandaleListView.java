/*
 * An ExpandableListView whose height comes from all of its group and child rows rather than from
 * its parent's bound.
 */
package com.bravinor.store.lib.ui.expandaListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class NestedExpandaleListView extends ExpandableListView {

    public NestedExpandaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取最大可用值，使所有条目完整展开显示
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(536870911,
                        MeasureSpec.AT_MOST));
    }

}
