/*
 * A simpler spinner that shows the current string and, on tap, opens a SpinnerPopupWindow directly
 * below the text view. It hands the chosen position, the text view and the option list to
 * OnItemChangedImp. It never writes the chosen item into the text itself, so the listener is
 * responsible for that.
 */
package com.bravinor.store.lib.ui.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.popup.SpinnerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView2 extends LinearLayout  {
	private SpinnerPopupWindow<String> mSpinnerPopupWindow;
	private TextView tvValue;
    View view;
    private OnItemChangedImp onItemChangedImp;
    private List<String> list;
	
	public SpinnerView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SpinnerView2(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	public SpinnerView2(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		view = LayoutInflater.from(context).inflate(R.layout.spinner_view_layout2,this);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		tvValue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before initData the popup is null, so a tap only flips the arrow icon up.
				if (mSpinnerPopupWindow!=null) {
					mSpinnerPopupWindow.setWidth(tvValue.getWidth());
					mSpinnerPopupWindow.showAsDropDown(tvValue);
				}
				setTextImage(R.drawable.ic_ui_up);
			}
		});
	}
	
	/**
	 * Uses the same clamping as SpinnerView: an index past the end selects the last item, and the
	 * list must be non-empty. There is no enabled or greyed styling here.
	 */
	public void initData(List<String> list,int index){
		this.list=new ArrayList<>(list);
		if (index>=list.size()) {
			index=list.size()-1;
		}
		tvValue.setText(list.get(index));
		mSpinnerPopupWindow=new SpinnerPopupWindow<String>(getContext(),list,itemClickListener);
		mSpinnerPopupWindow.setOnDismissListener(dismissListener);
	}
	
	public String getTextStr(){
		if (tvValue!=null) {
			return tvValue.getText().toString();
		}
		return null;
	}
	
	private PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			setTextImage(R.drawable.ic_ui_down);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Without a listener, a selection only closes the popup and the displayed text stays
			// unchanged.
			mSpinnerPopupWindow.dismiss();
			if (onItemChangedImp!=null) {
				onItemChangedImp.itemChanged(position,tvValue,list);
			}
		}
	};
	
	/**
	 * 设置tvValue右侧的箭头图标
	 * @param resId 图标资源id
	 */
	private void setTextImage(int resId) {
		Drawable drawable= getResources().getDrawable(resId); 
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		//画在右边，第二个参数是上面，第三个是右边 第四个是下面
		tvValue.setCompoundDrawables(null, null, drawable, null);  
	}
	
	public void setOnItemChangedImp(OnItemChangedImp onItemChangedImp) {
		this.onItemChangedImp = onItemChangedImp;
	}


	public interface OnItemChangedImp{
		/**
		 * valueText is this spinner's own text view, and list is its internal copy of the options.
		 */
		void itemChanged(int postion,TextView valueText,List<String> list);
	}
}
