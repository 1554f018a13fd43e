/*
 * A ViewPager that takes every touch from its children, decides on each move whether its parent
 * may take over the gesture, and detects single taps. On DOWN it records the position and blocks
 * parent interception. On each MOVE, a step that is vertical beyond touch slop but horizontal
 * within it lets the parent intercept; any other step blocks it again. An UP at exactly the DOWN
 * coordinates counts as a tap and goes to the listener instead of the pager.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

//------ 解决有子view滑动反向的问题  ---
public class ChildViewPager extends ViewPager {
	
	private float lastTouchX;
	private float lastTouchY;
	protected int touchSlop;
	PointF downPoint = new PointF(); // 按下时的位置
	PointF currentPoint = new PointF(); // 当前的位置
	OnSingleTouchListener singleTouchListener;
	
	public ChildViewPager(Context context) {
		super(context);
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}
	
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning true routes every gesture to this view's onTouchEvent instead of to child
		// views.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();
		float dx=0, dy=0;
		float curX = event.getX();
		float curY = event.getY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			downPoint.x = event.getX();
			downPoint.y = event.getY();

			getParent().requestDisallowInterceptTouchEvent(true);
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE){
			// The deltas are measured between consecutive events, not from DOWN. Example: with a
			// touchSlop of 8, a step of dy 12 and dx 3 lets the parent intercept, while dy 12 and
			// dx 9 blocks it.
			dy = Math.abs(curY - lastTouchY);
			dx = Math.abs(curX - lastTouchX);
			if(dy > touchSlop && dx <= touchSlop){
				getParent().requestDisallowInterceptTouchEvent(false);
			}else{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			
			lastTouchY = event.getY();
			lastTouchX = event.getX();
		}
		
		boolean isNew = true;
		if(event.getAction() == MotionEvent.ACTION_UP){
			//如果DOWN事件和UP事件的坐标完全一样，则判断为单击事件
			if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y){
				onSingleTouch();
				isNew = true;
			}else{
				isNew =  super.onTouchEvent(event);
			}
		}else{
			isNew = super.onTouchEvent(event);
		}

		return isNew;
	}

	// 单击事件，在onTouchEvent() 监听DOWN和UP手势，如果DOWN和UP事件的坐标完全一样，则判断为单击事件
	public void onSingleTouch() {
		// The listener is optional; with none set, a tap is consumed and does nothing else.
		if(singleTouchListener != null){
			singleTouchListener.onSingleTouch();
		}
	}
	
	// 设置单击事件的监听器接口
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener){
		this.singleTouchListener = onSingleTouchListener;
	}
	
	// 单击事件的监听器
	public interface OnSingleTouchListener{
		void onSingleTouch();
	}
	
}
