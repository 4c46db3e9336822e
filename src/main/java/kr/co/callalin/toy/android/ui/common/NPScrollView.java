/*
 * A ScrollView whose scrolling can be switched on and off at run time with setScrollEnabled,
 * starting enabled. While disabled, it never intercepts touches from its children and reports
 * ACTION_DOWN as unhandled, so it does not take over the gesture.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NPScrollView extends ScrollView {

	private boolean scrollable;

	public NPScrollView(Context context) {
		super(context);
		init();
	}
	
	public NPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
 
	public NPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
 
	public void setScrollEnabled(boolean enabled) {
		this.scrollable = enabled;
	}
	 
	private void init() {
		setScrollEnabled(true);
	}
	 
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event is gated; later events of a gesture still go to the ScrollView
		// handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return scrollable ? super.onTouchEvent(event) : false;
		}
		return super.onTouchEvent(event);
	}
	 
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollable ? super.onInterceptTouchEvent(event) : false;
	}
}
