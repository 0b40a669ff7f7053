/*
 * Grid view that measures itself tall enough to show every row at once instead of keeping a fixed
 * scrolling height.
 */
package com.bravinor.store.set.simcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);	

	}

	public MyGridView(Context context) {
		super(context);
	}


	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 高度取尽可能大的值，使网格完整展开显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 3,
				MeasureSpec.AT_MOST);
		// A MeasureSpec keeps its mode in the top two bits, and Integer.MAX_VALUE >> 3 fits inside
		// the size bits. AT_MOST with this bound therefore lets the grid take its full content
		// height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
