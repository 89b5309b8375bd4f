/*
 * Provides the booking scan overlay. It inflates its layout, swallows touches on a masking layout
 * and shows a scan-time text. It feeds every intercepted touch event to a GestureDetector, which
 * watches for a steep downward swipe inside a narrow strip at the bottom centre of the screen.
 * After each time the view is made visible, the first such swipe opens a cancel-confirmation
 * dialog. The delete icon opens the same dialog at any time. The delegate set through setDelegate
 * is handed to each dialog.
 */
package com.velvafen.rental.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.utils.Logs;

/**
 * 查档扫码
 */
public class BookingScanView extends RelativeLayout implements GestureDetector.OnGestureListener{
	private Context mContext;	
	private GestureDetector gestureDetector;
	private float mAreaTop = 0f;
	private float mAreaLeft = 0f;
	private float mAreaRight = 0f;
	/**
	 * Set by setVisibility(VISIBLE), cleared when the view is hidden or when a swipe uses it, so a
	 * swipe opens at most one dialog per showing.
	 */
	private boolean mIsCancelActive = false;//在认证状态下激活cancelView
	private TextView tvScanTime;
	private LinearLayout llTouchKill;//遮住左右上，只露出中间一个小的扫码孔  
	private Delegate mDelegate;
	private LayoutInflater mLayoutInflater;//布局生成类
	
	public BookingScanView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BookingScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BookingScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	public void setDelegate(Delegate delegate){
		mDelegate = delegate;
	}
	
	/**
	 *  初始化资源
	 */
	private void init() {
		mLayoutInflater = LayoutInflater.from(mContext);	
		mLayoutInflater.inflate(R.layout.view_booking_scan, this, true);		
		// A swipe must start and end below this y. For example, screenH 1920 with a 300 dimension
		// gives 1620.
		mAreaTop = YongdaApp.screenH -mContext.getResources().getDimension(R.dimen.scan_area_top);
		// Together with mAreaRight this forms a 100-pixel band around the centre. For example,
		// screenW 1080 gives 490 to 590.
		mAreaLeft = YongdaApp.screenW/2 -50;
		mAreaRight = YongdaApp.screenW/2 +50;
		gestureDetector = new GestureDetector(mContext, this);
		llTouchKill = (LinearLayout)findViewById(R.id.ll_v17_touch_kill);
		llTouchKill.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the mask, so views beneath it never
				// receive those touches.
				return true;
			}
		});
		tvScanTime = (TextView)findViewById(R.id.tv_v17_scan_time);
		findViewById(R.id.iv_v17_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doMakeSureCancel();
			}
		});
	}
	public void setScanTime(String strScanTime){
		tvScanTime.setText(strScanTime);
	}
	/**
	 * 手势监听
	 * 向下圪边手势处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture callback returns false, so events are never intercepted from the children;
		// the swipe check runs only as a side effect.
		return  gestureDetector.onTouchEvent(ev);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {//滚动 ，滑动
		if(e2.getY() < mAreaTop ||/*判断滑动手势必须在底部，从开始位置就得是底部开始滑*/ 
				e1.getY()< mAreaTop||	
				e1.getX() < mAreaLeft||/*或在X坐标中部*/ 
				e1.getX() > mAreaRight ||
				e2.getX() < mAreaLeft ||
				e2.getX() > mAreaRight )
			return false;
				
		float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();
        // For example, deltaX 10 and deltaY 40 give a slope of 4 and pass, while deltaY 20 gives 2
        // and is rejected. With deltaX 0 the float result is infinite or NaN, and neither
        // satisfies <= 3.
        float slope = Math.abs(deltaY/deltaX);//斜率
        if(slope <= 3){//过滤斜率小于3的  
    		return false;
        }        
        if(deltaY > 0){//向下圪边
        	Logs.i("callback","--to->>>>Bottom+++++ ");	        	
        	//认证时向下圪边提示是否退出认证
        	if(mIsCancelActive){
        		// The flag is cleared before the dialog opens, so later onScroll calls within the
        		// same swipe do nothing.
        		mIsCancelActive = false;
        		doMakeSureCancel();
        	}
        }else{
        	Logs.i("callback","--to->>>>Top------ ");
        }
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only VISIBLE arms the swipe. GONE and INVISIBLE both disarm it.
		if(visibility == View.VISIBLE){
			mIsCancelActive = true;//认证下打开变为可用
		}else if(visibility == View.GONE || visibility == View.INVISIBLE){
			mIsCancelActive = false;
		}
	}
	// 确认取消
	private void doMakeSureCancel() {
		// A new dialog is built on every call and receives the current delegate, so a delegate set
		// later applies to dialogs opened after that.
		CancelSureDialog msd = new CancelSureDialog(mContext);
		msd.setCancelable(false);
		msd.setCanceledOnTouchOutside(true);
		msd.setDelegate(mDelegate);
		msd.setIsNeedCheck(false);
		msd.show();		
	}
}
