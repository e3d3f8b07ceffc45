package com.cysanex.base;

import android.support.v4.app.Fragment;

/**
 * 所有页面Fragment的基类（support库Fragment），供MainActivity等的ViewPager使用。
 */
public class BaseFragment extends Fragment
{
}
