/*
 * Pairs a title label with a SpinnerView inflated from view_spinner_layout, and forwards the
 * options and the selection listener to the spinner. initValue must run before updateColor,
 * because it stores the title that updateColor compares against three resource strings to pick the
 * title color from the ParamEntity flags.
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

public class SpinnerSetView extends LinearLayout {
	
	SpinnerView spView;
	TextView tvStart;
	/**
	 * Title passed to initValue, kept so that updateColor can be called again later without the
	 * caller resending it.
	 */
	String titleStr;
	 
	public SpinnerSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_spinner_layout, this);
        spView = (SpinnerView)this.findViewById(R.id.sp_spinner_end);
        tvStart = (TextView)this.findViewById(R.id.tv_spinner_start);
	}
	
	/**
	 * The title is stored and the color is updated even if a child view was not found. ends must
	 * be non-empty, because SpinnerView.initData reads an item after clamping the index to the
	 * last position.
	 */
	public void initValue(String start, String[] ends,int seletedIndex) {
		titleStr=start;
		if (tvStart != null && spView != null) {
			tvStart.setText(start);
			spView.initData(Arrays.asList(ends), seletedIndex);

		}
		updateColor();
	}

	public void updateColor() {
		// Each title string is paired with one flag: preferences_bizhang_way_choose with
		// get_IS_OPEN, and the other two with get_IS_OPEN_fly. A title that matches none of them
		// leaves the label color unchanged.
		if ((titleStr.equals(getResources().getString(R.string.preferences_bizhang_way_choose)) && ParamEntity
				.getInstance(getContext()).get_IS_OPEN())
				|| (titleStr.equals(getResources().getString(R.string.preferences_type)) && ParamEntity.getInstance(
						getContext()).get_IS_OPEN_fly())
				|| (titleStr.equals(getResources().getString(R.string.safety_protect_action)) && ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())) {
			tvStart.setTextColor(getResources().getColor(R.color.text_color));
		} else if ((titleStr.equals(getResources().getString(R.string.preferences_bizhang_way_choose)) && !ParamEntity
				.getInstance(getContext()).get_IS_OPEN())
				|| (titleStr.equals(getResources().getString(R.string.preferences_type)) && !ParamEntity.getInstance(
						getContext()).get_IS_OPEN_fly())
				|| (titleStr.equals(getResources().getString(R.string.safety_protect_action)) && !ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())) {
			tvStart.setTextColor(getResources().getColor(R.color.not_select_color));
		}

	}
	
	public void setSpinnerViewChangedImp(SpinnerView.OnItemChangedImp onItemChangedImp) {
		if (spView != null) {
			spView.setOnItemChangedImp(onItemChangedImp);
		}
	}


}
