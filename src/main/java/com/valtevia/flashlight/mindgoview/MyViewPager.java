/*
 * A ViewPager with just the two standard constructors, so it acts as the stock pager whether built
 * in code or from a layout.
 */
package com.valtevia.flashlight.mindgoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The SOS mode pager of activity_main2.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
