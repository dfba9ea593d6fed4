package com.dravirex.freshimpro;

import android.support.v4.app.Fragment;

/**
 * Base of the home screen's tab pages.
 */
public abstract class BaseFragment extends Fragment {
}
