/*
 * Shows a web page for a notification: it builds a full-screen container, reads the "url" extra
 * from the launch intent, and adds a WebViewDialogFragment for that URL into the container, or
 * finishes at once when there is no URL.
 */
package com.tds.xdg.core.firebase.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.widget.WebViewDialogFragment;

public class NotificationActivity extends FragmentActivity {
  private final String TAG = "NotificationActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The container must exist before the fragment is added, because the transaction targets its
    // id.
    initView();
    Intent intent = getIntent();
    if (intent != null) {
      String url = intent.getStringExtra("url");
      if (!TextUtils.isEmpty(url)) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        openWebView(this, bundle, true);
      } else {
        finish();
      }
    } else {
      finish();
    }
  }

  private void initView() {
    FrameLayout layout = new FrameLayout(this);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // The id is looked up by name through Res, so openWebView resolves the same container.
    layout.setId(Res.getViewId(this, "tds_fl_content"));
    layout.setLayoutParams(params);
    setContentView(layout);
  }

  public void openWebView(FragmentActivity activity, Bundle bundle, boolean b) {
    activity.getFragmentManager().beginTransaction().add(Res.getViewId(activity, "tds_fl_content"),
        WebViewDialogFragment.newInstance(null, bundle.getString("url"))).commit();
  }
}
