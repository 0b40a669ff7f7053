/*
 * A spinner that opens a SpinnerPopupWindow2 flush with the screen's right edge, placed directly
 * above or below the text view depending on the room left beneath it. initData sets the text,
 * switches between an enabled and a greyed style according to its flag, and rebuilds the popup
 * with a PopAdapter click listener. Choosing an item closes the popup, writes the item text and
 * reports the position. The arrow flips up when the popup opens and back down on dismiss.
 */
package com.bravinor.store.lib.ui.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.popup.PopAdapter;
import com.bravinor.store.lib.ui.popup.SpinnerPopupWindow2;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView3 extends LinearLayout  {
	private SpinnerPopupWindow2 mSpinnerPopupWindow;
	private TextView tvValue;
    View view;
    private OnItemChangedImp onItemChangedImp;
    private List<String> list;
    
    private int x=0;
    private int y=0;
    
	
	public SpinnerView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SpinnerView3(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	
	public SpinnerView3(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		view = LayoutInflater.from(context).inflate(R.layout.spinner_view_layout3,this);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		tvValue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSpinnerPopupWindow!=null) {
					// Setting the width first matters: calculatePopWindowPos takes the popup width
					// from the anchor's width, which only matches the popup once this call has
					// run.
					mSpinnerPopupWindow.setWidth(tvValue.getWidth());
					int[] location = calculatePopWindowPos(tvValue, mSpinnerPopupWindow.getPopView());
                    // The computed x already right-aligns the popup to the screen edge.
                    mSpinnerPopupWindow.showAtLocation(tvValue, Gravity.START|Gravity.TOP, location[0], location[1]);
				}
				setTextImage(R.drawable.ic_ui_up);
			}
		});
	}
	/**
	 * 计算出来的位置，y方向就在anchorView的上面和下面对齐显示，x方向就是与屏幕右边对齐显示
	 * 如果anchorView的位置有变化，就可以适当自己额外加入偏移来修正
	 * @param anchor  呼出window的view
	 * @param popView   window的内容布局
	 * @return window显示的左上角的xOff,yOff坐标
	 */
	private static int[] calculatePopWindowPos(View anchor, View popView) {

		// Example on a 1080x1920 screen: an anchor 300 wide and 100 tall at screen y 1600, with a
		// 400-tall popup, leaves 1920-1600-100 = 220 pixels below. That is less than 400, so the
		// popup goes to (780, 1200). With the anchor at y 300, it goes to (780, 400), just under
		// the anchor.
		int[] windowPos = new int[2];
		// 当前需要显示的控件的位置，大小
		int [] anchorLoc = new int[2];
		// 获取控件在屏幕的位置
		anchor.getLocationOnScreen(anchorLoc);

		int anchorHeight = anchor.getHeight();

		// 屏幕的高度
		int screenHeight = getScreenHeight(anchor.getContext());
		// 屏幕的宽度
		int screenWidth = getScreenWidth(anchor.getContext());


		boolean isNeedShowUp;//是否需要向上翻转
		// Measuring with UNSPECIFIED yields the content's natural height, which is used only for
		// the up-or-down decision.
		popView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		int popHeight = popView.getMeasuredHeight();
		// 弹窗宽度在显示前已设为anchor的宽度
		int popWidth = anchor.getWidth();

		//判断需要向上还是向下翻转
		isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popHeight);

		// x is the same in both branches; only y differs. The popup ends at the anchor's top when
		// flipped up and starts at its bottom otherwise.
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - popWidth;
			windowPos[1] = anchorLoc[1] - popHeight;
		}else{
			windowPos[0] = screenWidth - popWidth;
			windowPos[1] = anchorLoc[1]+anchorHeight;
		}
		return windowPos;
	}

	/**
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		return outMetrics.heightPixels;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		return outMetrics.widthPixels;
	}
	
	/**
	 * With flag false, the text is greyed, the gray background is swapped in, and clicks and focus
	 * are blocked, so the popup cannot open. With flag true, the normal background and color are
	 * restored. The index is clamped to the last item, and the list must be non-empty.
	 */
	public void initData(List<String> list,int index,boolean flag){
		this.list=new ArrayList<>(list);
		if (index>=list.size()) {
			index=list.size()-1;
		}
		if (!flag) {
			tvValue.setBackground(getResources().getDrawable(R.drawable.bg_ui_spinner_tv_gray));
			tvValue.setTextColor(getResources().getColor(R.color.not_select_color));
			tvValue.setFocusable(false);
			tvValue.setClickable(false);
		}else {
			tvValue.setBackground(getResources().getDrawable(R.drawable.bg_ui_edit_text));
			tvValue.setTextColor(getResources().getColor(R.color.text_color));
			tvValue.setFocusable(true);
			tvValue.setClickable(true);
		}
		tvValue.setText(list.get(index));
		mSpinnerPopupWindow=new SpinnerPopupWindow2(getContext(),list,itemClickListener);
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
	
	private PopAdapter.OnItemClickListener itemClickListener=new PopAdapter.OnItemClickListener() {

		@Override
		public void onClick(int position) {
			// The position indexes this view's copy of the list, which was built from the same
			// list that was passed to the popup.
			mSpinnerPopupWindow.dismiss();
			tvValue.setText(list.get(position));
			if (onItemChangedImp!=null) {
				onItemChangedImp.itemChanged(position);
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
		void itemChanged(int postion);
	}
}
