/*
 * A flag read on each touch decides whether the pager handles touches at all.
 */
package com.lorrilix.nexgtv.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off; setCurrentItem still works.
 */
public class MyViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, super is never called, so the pager never intercepts a drag and touches
        // stay with the page's own views.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed instead of starting a swipe.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
