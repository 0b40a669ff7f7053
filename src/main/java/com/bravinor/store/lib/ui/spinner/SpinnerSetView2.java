/*
 * Pairs a title label with a SpinnerView2 inflated from view_spinner_layout2, and passes the
 * title, option array, starting index and change listener straight through, with no color or
 * enabled-state logic.
 */
package com.bravinor.store.lib.ui.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

import java.util.Arrays;

public class SpinnerSetView2 extends LinearLayout {
	
	SpinnerView2 spView;
	TextView tvStart;
	 
	public SpinnerSetView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_spinner_layout2, this);
        spView = (SpinnerView2)this.findViewById(R.id.sp_spinner_end);
        tvStart = (TextView)this.findViewById(R.id.tv_spinner_start);
	}
	
	/**
	 * Does nothing if either child view is missing from the inflated layout; otherwise the options
	 * array is wrapped as a list for SpinnerView2.initData.
	 */
	public void initValue(String start, String[] ends,int seletedIndex) {
		if (tvStart != null && spView != null) {
			tvStart.setText(start);
			spView.initData(Arrays.asList(ends), seletedIndex);
		}
	}
	
	public void setSpinnerViewChangedImp(SpinnerView2.OnItemChangedImp onItemChangedImp) {
		if (spView != null) {
			spView.setOnItemChangedImp(onItemChangedImp);
		}
	}


}
