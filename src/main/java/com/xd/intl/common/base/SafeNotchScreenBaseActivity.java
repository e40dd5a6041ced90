/*
 * The content is inflated into the base layout's root and then handed to initView.
 */
package com.xd.intl.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.xd.intl.common.R;

/**
 * A page whose content sits in the notch-safe base layout: subclasses give the content layout and
 * set up its views.
 */
public abstract class SafeNotchScreenBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_notch_screen_base);
        // The first child of the content frame is the base layout's root, which must be a
        // ViewGroup or the cast fails.
        ViewGroup container = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Inflated without attaching so that the container's layout params apply, then added by
        // hand.
        View root = getLayoutInflater().inflate(getContentLayoutResId(), container, false);
        container.addView(root);
        initView(root);
    }

    public abstract int getContentLayoutResId();

    public abstract void initView(View root);
}
