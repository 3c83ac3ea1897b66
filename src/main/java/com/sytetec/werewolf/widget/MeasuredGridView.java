package com.sytetec.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside scrolling screens. With config disabled it
 * only displays, and taps go to the view around it.
 */
public class MeasuredGridView extends GridView {

    private boolean configEnabled = true;

    public MeasuredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfigEnabled(boolean configEnabled) {
        this.configEnabled = configEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return configEnabled && super.dispatchTouchEvent(ev);
    }
}
