/*
 * A ScrollView that passes each touch event to a GestureDetector before its own dispatch, so
 * gestures are seen while normal scrolling still runs.
 */
package com.talterel.dotsandboxes.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {
	GestureDetector detector;
	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}


}
