/*
 * Each subclass names one layout; onCreate sets it as the content and then calls initView.
 */
package com.xd.intl.common.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * A page that shows one layout: subclasses give the layout and set up its views once it is shown.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so its views exist when looked up there.
        setContentView(getLayoutResId());
        initView();
    }

    protected abstract int getLayoutResId();

    protected abstract void initView();
}
