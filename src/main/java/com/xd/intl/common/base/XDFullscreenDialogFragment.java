/*
 * Overrides the size step so the window fills the screen; any width and height it is passed,
 * including the wrap content that onStart passes, are ignored.
 */
package com.xd.intl.common.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog over the whole screen, with a title bar above its content.
 */
public abstract class XDFullscreenDialogFragment extends BaseDialogFragment {

    public abstract View getTitleBarContainerView();

    public abstract View getContentContainerView();

    @Override
    protected void setupDialogSize(int width, int height) {
        super.setupDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
