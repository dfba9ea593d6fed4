package com.dravirex.freshimpro;

import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens with a toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The theme's action bar height in pixels.
     */
    protected int getActionBarSize() {
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int actionBarSize = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return actionBarSize;
    }
}
