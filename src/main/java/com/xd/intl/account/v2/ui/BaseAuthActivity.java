/*
 * Abstract base for third-party web authorization screens. It sets up an immersive edge-to-edge
 * window, shows the URL from EXTRA_BUNDLE_URL in a rounded web view, and sends results on a local
 * broadcast channel named by the subclass. Subclasses provide getBroadcastName and
 * handleOverrideUrlLoading, which decides what each navigation means and which result to send. The
 * base sends cancel on back or close when the web view has no history, and sends failure when the
 * URL is empty. Window insets pad the root container, with extra side margins in landscape and
 * extra top and bottom margins in portrait.
 */
package com.xd.intl.account.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.intl.account.R;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDEdgeToEdgeUtil;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;

import java.util.Collections;

/**
 * <p>
 *     第三方平台的WebView页面的统一体.
 *     子类只需要实现自己的url处理以及广播名称即可
 * </p>
 */
public abstract class BaseAuthActivity extends Activity {

    /**
     * Intent extra key holding the authorization page URL that is read in handleIntentExtra.
     */
    public static final String EXTRA_BUNDLE_URL = "extra_bundle_url";

    /**
     * Action codes sent through SimpleLocalBroadcastManager. Listeners compare against these exact
     * values: 0 success, 1 cancel, -1 failure.
     */
    public static final int ACTION_WEB_AUTH_SUCCESS = 0;

    public static final int ACTION_WEB_AUTH_CANCEL = 1;

    public static final int ACTION_WEB_AUTH_FAILED = -1;

    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected ImageView btnBack;
    protected ImageView btnClose;
    protected TextView tvTitle;
    protected FrameLayout flContentContainer;
    protected LinearLayout llErrorView;
    protected TextView tvErrorTips;
    protected TDSWebView webView;

    protected String currentUrl;
    /**
     * -1 marks a padding size that has not been computed yet. The getters convert the dp value
     * once and then reuse it.
     */
    private int landscapePaddingSize = -1;
    private int portraitPaddingSize = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the window is set up before any content view exists.
        setupWindowStyle();
        super.onCreate(savedInstanceState);

        // Registered before initView, while webView is still null, so the back callback checks for
        // null.
        setupBackInvokeAtLeastT();
        setContentView(R.layout.xd_tl_activity_base_authorization);
        // Must run before initView, because initView reads currentUrl to decide between loading
        // and sending failure.
        handleIntentExtra();
        initView();
    }

    private void setupWindowStyle() {
        Window mWindow = getWindow();
        if (mWindow != null) {
            //设置edgetoedge模式
            //全面屏适配
            XDEdgeToEdgeUtil.INSTANCE.enableEdgeToEdge(mWindow);
            // Hides the status and navigation bars. A swipe brings them back for a short time.
            WindowInsetsControllerCompat insetsControllerCompat = WindowCompat.getInsetsController(mWindow, getWindow().getDecorView());
            if (insetsControllerCompat != null) {
                //隐藏系统栏
                insetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
                //上滑显示，在无操作后隐藏
                insetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

            // On API 35 and later, content may extend into every cutout edge. On API 28 to 34 it
            // extends only into short-edge cutouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowManager.LayoutParams attrs = mWindow.getAttributes();
                if (attrs != null) {
                    //允许APP的内容延伸到挖孔屏区域
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    // Writes the window's attributes back through setAttributes so the changed
                    // cutout mode takes effect.
                    getWindow().setAttributes(getWindow().getAttributes());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //兼容刘海屏
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    private void handleIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(EXTRA_BUNDLE_URL);
        }
    }

    /**
     * Protected, so subclasses may override it. An override must still assign the view fields and
     * delegate that the shared click, back and inset handling use.
     */
    protected void initView() {
        llRootContainer = findViewById(R.id.ll_root_container);
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.wv_auth_container);
        tvTitle = findViewById(com.xd.intl.common.R.id.tv_title);
        btnBack = findViewById(R.id.iv_back);
        btnClose = findViewById(R.id.iv_close);
        flContentContainer = findViewById(R.id.fl_content_container);
        llErrorView = findViewById(R.id.ll_error_view);
        tvErrorTips = findViewById(R.id.tv_error_tips);
        tvErrorTips.setText(Res.getStringValue(this, "tds_network_error_retry"));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                            .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                    finish();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                        .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickErrorViewToRefresh();
            }
        });

        //设置圆角
        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.INSTANCE.dp2px(BaseAuthActivity.this, 8f));
            }
        });
        webView.setClipToOutline(true);

        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                //doNothing
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // The subclass return value is passed straight back as this delegate's result.
                return BaseAuthActivity.this.handleOverrideUrlLoading(url);
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
                // The title bar shows the title of the loaded page, and null titles are ignored.
                if (title != null) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void showErrorView() {
                BaseAuthActivity.this.showContentErrorView();
            }
        });
        // With no URL, failure is sent with a "reason" entry and the screen finishes. The inset
        // listener below is still set, because finish does not stop this method.
        if (!TextUtils.isEmpty(currentUrl)) {
            loadWebView();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                    .sendBroadcast(ACTION_WEB_AUTH_FAILED,
                            Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }
        //处理全屏相关
        ViewCompat.setOnApplyWindowInsetsListener(llRootContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Uses the larger of the system bar and cutout insets on each edge as the base
                // padding.
                Insets systemInset = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Landscape adds 35dp to the left and right padding. Portrait adds 5dp to the top
                // and bottom, so the top becomes the status bar height plus that margin.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏,手机的左右边距需要设置
                    llRootContainer.setPadding(systemInset.left + getLandscapePaddingSize(), systemInset.top, systemInset.right + getLandscapePaddingSize(), systemInset.bottom);
                } else {
                    //设置上边距为状态栏高度
                    llRootContainer.setPadding(systemInset.left, systemInset.top + getPortraitPaddingSize(), systemInset.right, systemInset.bottom + getPortraitPaddingSize());
                }
                // Returns the insets unchanged, so child views still receive them.
                return insets;
            }
        });
    }

    /**
     * Called for each navigation. The subclass sends any result broadcast and finishes the screen
     * itself.
     */
    abstract boolean handleOverrideUrlLoading(String url);

    /**
     * Subclasses may override this to show a different error UI. By default it shows the
     * tap-to-retry view.
     */
    protected void showContentErrorView() {
        llErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading toast before reloading. onPageLoadingCompleted dismisses it.
     */
    protected void onClickErrorViewToRefresh() {
        TDSToastManager.instance().showLoading(BaseAuthActivity.this);
        llErrorView.setVisibility(View.GONE);
        loadWebView();
    }

    private void loadWebView() {
        webView.loadUrl(currentUrl);
    }

    /**
     * Computed on first use, not at construction.
     */
    private int getLandscapePaddingSize() {
        if (landscapePaddingSize == -1) {
            landscapePaddingSize = UIUtils.INSTANCE.dp2px(35);
        }
        return landscapePaddingSize;
    }

    private int getPortraitPaddingSize() {
        if (portraitPaddingSize == -1) {
            portraitPaddingSize = UIUtils.INSTANCE.dp2px(5);
        }
        return portraitPaddingSize;
    }

    /**
     * Does the same as onBackPressed, for Android 13 and later, where back gestures arrive here.
     */
    private void setupBackInvokeAtLeastT() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                                .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * On older Android versions, the same back rule applies. super.onBackPressed closes the screen
     * after the cancel broadcast.
     */
    @Override
    public void onBackPressed() {
        //捕获返回键，处理Activity返回逻辑
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                    .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view and clears the field, so back handling that runs later sees null
        // and skips the web view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Names the SimpleLocalBroadcastManager channel used for every result and cancel broadcast
     * from this screen.
     */
    abstract String getBroadcastName();

}
