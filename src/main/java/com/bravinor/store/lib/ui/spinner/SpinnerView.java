/*
 * Shows the selected string in a text view and, on tap, opens a SpinnerPopupWindow listing all
 * options near the touch point. initData must be called first: it sets the text, applies the
 * enabled or greyed style through isClick, and builds a new popup wired to the item and dismiss
 * listeners. Picking an item closes the popup, writes the item text and reports its position to
 * the OnItemChangedImp listener. The arrow icon flips up when the popup opens and back down on
 * dismiss.
 */
package com.bravinor.store.lib.ui.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.popup.SpinnerPopupWindow;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView extends LinearLayout  {
	private SpinnerPopupWindow<String> mSpinnerPopupWindow;
	private TextView tvValue;
    View view;
    private OnItemChangedImp onItemChangedImp;
    private List<String> list;
    
    /**
     * Raw screen coordinates of the last touch on tvValue, recorded by the touch listener and read
     * by the click listener to place the popup.
     */
    private int x=0;
    private int y=0;
    
	
	public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SpinnerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	public SpinnerView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		view = LayoutInflater.from(context).inflate(R.layout.spinner_view_layout,this);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		tvValue.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue on to the click listener, so the
				// coordinates are stored just before onClick uses them.
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				return false;
			}
		});
		tvValue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before initData do nothing, because list is still null.
				if (list!=null) {
                    
					if (mSpinnerPopupWindow!=null) {
						mSpinnerPopupWindow.setWidth(tvValue.getWidth());
						// Placement starts from the recorded touch point, and the returned y is
						// then shifted down by 40 pixels when the popup is shown.
						int[] location = calculatePopWindowPos(tvValue, mSpinnerPopupWindow.getPopView(), x, y);

						//location[0] : 左右位置  location[1] 上下位置
						mSpinnerPopupWindow.showAtLocation(tvValue, Gravity.START|Gravity.TOP, location[0], location[1]+40);
						
					}
					setTextImage(R.drawable.ic_ui_up);
				}
			}
		});
	}
	/**
	 * 以手指触屏点为基准，计算 弹窗的位置信息
	 * @param anchor 需要显示的参照物
	 * @param popView 需要显示的PopWindow的内容布局
	 * @param x 触屏位置(px)
	 * @param y 触屏位置(px)
	 * @return 返回计算的弹窗的位置信息
	 */
	public static int[] calculatePopWindowPos(View anchor, View popView, int x, int y) {
		// Example on a 1080x1920 screen with a 300x400 popup: a touch at (800, 1700) gives
		// 1700+400 > 1920, so y becomes 1300 and the popup opens upward. Because 800 is not below
		// 540, x becomes 800-300-144 = 356. A touch at (200, 500) simply returns (200, 500).
		int[] windowPos = new int[2];

		// 屏幕的高度
		int screenHeight = getScreenHeight(anchor.getContext());
		// 屏幕的宽度
		int screenWidth = getScreenWidth(anchor.getContext());


		boolean isNeedShowUp;//是否需要向上翻转
		boolean isNeedShowLeft;//是否需要向左翻转

		// Measuring with UNSPECIFIED gives the content's natural size, independent of any width
		// set on the window.
		popView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		int popHeight = popView.getMeasuredHeight();
		int popWidth = popView.getMeasuredWidth();

		// 判断需要向上弹出还是向下弹出显示
		isNeedShowUp = (popHeight + y > screenHeight);

		//判断需要向右对齐还是向左对齐显示
		isNeedShowLeft = ((x<screenWidth/2));

		if (isNeedShowUp) {
			windowPos[1] = y-popHeight;
		}else{
			windowPos[1] = y;
		}

		if (isNeedShowLeft) {
			windowPos[0] = x;
		}else{
			windowPos[0] = x-popWidth-144;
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
	 * The list must be non-empty. An index at or past the end is clamped to the last item; for
	 * example, index 5 with 3 items shows item 2. The popup is rebuilt on every call, so the
	 * dismiss listener is attached again each time.
	 */
	public void initData(List<String> list,int index){
		this.list=new ArrayList<>(list);
		if (index>=list.size()) {
			index=list.size()-1;
		}
		tvValue.setText(list.get(index));
		isClick();
		mSpinnerPopupWindow=new SpinnerPopupWindow<String>(getContext(),list,itemClickListener);
		mSpinnerPopupWindow.setOnDismissListener(dismissListener);
	}
	/**
	 * The style depends on which marker string the list contains and on the matching ParamEntity
	 * flag. Enabled shows the down arrow and allows clicks; disabled greys the text, removes the
	 * arrow and blocks clicks. A list containing none of the markers keeps its current style.
	 */
	public void isClick() {
		if ((list.contains(getResources().getString(R.string.bizhang_choose_1)) && ParamEntity.getInstance(getContext())
				.get_IS_OPEN())
				|| (list.contains(getResources().getString(R.string.arrays_height_radius)) && ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())
				|| (list.contains(getResources().getString(R.string.preferences_only_notice)) && ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())) {
			tvValue.setTextColor(getResources().getColor(R.color.text_color));
			tvValue.setBackground(getResources().getDrawable(R.drawable.bg_ui_spinner_tv));
			setTextImage(R.drawable.ic_ui_down);
			tvValue.setClickable(true);
		} else if ((list.contains(getResources().getString(R.string.bizhang_choose_1)) && !ParamEntity
				.getInstance(getContext()).get_IS_OPEN())
				|| (list.contains(getResources().getString(R.string.arrays_height_radius)) && !ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())
				|| (list.contains(getResources().getString(R.string.preferences_only_notice)) && !ParamEntity
						.getInstance(getContext()).get_IS_OPEN_fly())) {
			tvValue.setTextColor(getResources().getColor(R.color.not_select_color));
			tvValue.setBackground(getResources().getDrawable(R.drawable.bg_ui_spinner_tv_gray));
			tvValue.setCompoundDrawables(null, null, null, null);
			tvValue.setClickable(false);
		}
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
			// Dismissing first triggers dismissListener, which restores the down arrow before the
			// text and the listener are updated.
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
