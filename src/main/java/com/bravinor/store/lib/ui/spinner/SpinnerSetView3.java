/*
 * Pairs a title label (tv_spinner_start3) with a SpinnerView3. For two specific titles it greys
 * out both the label and the spinner when ParamEntity.get_IS_OPEN_fly is false; any other title is
 * shown enabled.
 */
package com.bravinor.store.lib.ui.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.Arrays;

public class SpinnerSetView3 extends LinearLayout {
	
	SpinnerView3 spView;
	TextView tvStart;
	 
	public SpinnerSetView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_spinner_layout3, this);
        spView = (SpinnerView3)this.findViewById(R.id.sp_spinner_end);
        tvStart = (TextView)this.findViewById(R.id.tv_spinner_start3);
	}
	
	public void initValue(String start, String[] ends,int seletedIndex) {
		if (tvStart != null && spView != null) {
			tvStart.setText(start);
			// The spinner is always set up as enabled first. The block below re-runs initData with
			// the flag-derived state only for the matching titles, which builds the popup a second
			// time.
			spView.initData(Arrays.asList(ends), seletedIndex, true);
		}
		if (start.equals(getResources().getString(R.string.safety_protect_action))
				|| start.equals(getResources().getString(R.string.preferences_type))) {
			// The same flag drives both the label color and the spinner's enabled flag, so the two
			// stay in step.
			if (ParamEntity.getInstance(getContext()).get_IS_OPEN_fly()) {
				tvStart.setTextColor(getResources().getColor(R.color.text_color));
				spView.initData(Arrays.asList(ends), seletedIndex, true);
			} else {
				tvStart.setTextColor(getResources().getColor(R.color.not_select_color));
				spView.initData(Arrays.asList(ends), seletedIndex, false);
			}
		}
	}
	
	public void setSpinnerViewChangedImp(SpinnerView3.OnItemChangedImp onItemChangedImp) {
		if (spView != null) {
			spView.setOnItemChangedImp(onItemChangedImp);
		}
	}


}
