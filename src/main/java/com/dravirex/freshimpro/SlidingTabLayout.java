package com.dravirex.freshimpro;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
    }

    public void setSelectedIndicatorColors(int... colors) {
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
    }

    public void setViewPager(ViewPager viewPager) {
    }
}
