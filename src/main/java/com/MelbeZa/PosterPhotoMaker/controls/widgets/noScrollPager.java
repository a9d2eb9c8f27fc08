/*
 * A ViewPager whose swipe paging can be switched off. While the flag is set, both touch handlers
 * return false, so the pager neither intercepts touches from its children nor pages on drag.
 * setCurrentItem still changes pages from code.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class noScrollPager extends ViewPager {
    public noScrollPager(Context context) {
        super(context);
    }

    public noScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts true, so swiping stays off until setScroll(false) is called.
     */
    private boolean swipeBlocked=true;

    /**
     * The argument is stored as-is, so true blocks swiping and false allows it.
     */
    public void setScroll(boolean blocked)
    {
        swipeBlocked=blocked;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeBlocked) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeBlocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
