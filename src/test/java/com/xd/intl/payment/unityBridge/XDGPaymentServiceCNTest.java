/*
 * Runs the CN payment flows end to end through the bridge. setUp adds a CNY product to the server
 * and registers the core, login and payment services. It then loads XDConfig-CN.json with
 * agreements off, inits and logs in as guest. Tests drive the checkout dialog, register Alipay or
 * WeChat as installed packages, and edit the server's order map to move orders between states.
 * Helpers wait for dialogs with bounded settle loops and read the newest order. tearDown restores
 * EnvHelper's config name and agreement flag so later test classes start from the defaults.
 */
package com.xd.intl.payment.unityBridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tds.common.bridge.Bridge;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.payment.R;
import com.xd.intl.payment.impl.alipay.AlipayTaskActivity;
import com.xd.intl.payment.impl.wechatpay.WXPayEntryActivity;

import intlserver.IntlSdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** payWithUI in the CN region: the checkout, Alipay, WeChat Pay and the QR-code dialog. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentServiceCNTest {
    private static final String PAY = "XDGPaymentService";
    /**
     * Shared payWithUI argument: productId names the product added in setUp, and payAmount 6
     * equals its price.
     */
    private static final String ARGS = "{\"orderId\":\"game-cn\",\"productId\":\"gem_cn_6\",\"productName\":\"6 gems\","
            + "\"payAmount\":6,\"roleId\":\"r1\",\"serverId\":\"s1\",\"ext\":\"x\"}";
    private IntlSdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = server();
        server.addProduct("gem_cn_6", "6 gems", "6", "CNY");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        Bridge.getInstance().register(new XDGPaymentServiceImpl());
        EnvHelper.setTargetCountryOrRegion(null);
        // The config file is switched before initSDK so init reads the CN config; the agreement UI
        // is turned off so no dialog holds init back.
        call("XDGCoreService", "updateConfigFileName", "{\"updateConfigFileName\":\"XDConfig-CN.json\"}");
        call("XDGCoreService", "disableAgreementUI", null);
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}"));
        // Waits 600 ms of real time after login; tests pause the same way between two flows.
        Thread.sleep(600);
    }

    @After
    public void tearDown() {
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setAgreementUIEnable(true);
    }

    @Test
    public void checkoutListsTheServersPayChannels() throws Exception {
        List<String> answers = call(PAY, "payWithUI", ARGS);
        DialogFragment checkout = dialog("CheckoutDialog");
        ViewGroup channels = checkout.getDialog().findViewById(R.id.ll_pay_channel_container);
        List<String> names = new ArrayList<>();
        // Only rows with a channel name label are counted, so other children of the container are
        // skipped.
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = channels.getChildAt(i).findViewById(R.id.tv_pay_channel_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // With no payment app installed, only the two QR-code channels are listed.
        assertEquals("[支付宝扫码, 微信扫码]", names.toString());
        checkout.getDialog().findViewById(R.id.iv_close).performClick();
        // Closing the checkout ends the flow with error code 1.
        assertEquals(1, new JSONObject(await(answers)).getJSONObject("error").getInt("code"));
    }

    @Test
    public void alipayAppPathAnswersCancelledUnlessThePaymentIsPaid() throws Exception {
        // A package with Alipay's name makes the checkout offer the app channel as its first row.
        installApp("com.eg.android.AlipayGphone");
        // The first payment runs with PayTask's default result and answers code 1; only after
        // setNextResultStatus("9000") does the second answer carry the game order.
        assertEquals(1, new JSONObject(payWithAlipayApp()).getJSONObject("error").getInt("code"));
        Thread.sleep(600);
        PayTask.setNextResultStatus("9000");
        assertEquals("game-cn", new JSONObject(payWithAlipayApp()).getJSONObject("orderInfo").getString("orderId"));
    }

    @Test
    public void qrCodeDialogPollsTheOrderUntilPaidOrClosed() throws Exception {
        List<String> paid = call(PAY, "payWithUI", ARGS);
        DialogFragment qr = payByQrCode(false);
        assertTrue(((ImageView) qr.getDialog().findViewById(R.id.iv_pay_qr_code)).getDrawable() != null);
        // one poll meets a busy server; polling goes on
        Map<String, Object> order = lastOrder();
        AtomicBoolean busy = new AtomicBoolean(true);
        server.route("GET /order/v1/web/cn-app/" + order.get("tradeNo"), (q, b) -> busy.getAndSet(false)
                ? new IntlSdkServer.Error(500, 500, "busy") : IntlSdkServer.map("tradeNo", order.get("tradeNo"), "status", order.get("status")));
        // Settles up to 300 rounds until that failing poll has happened.
        for (int i = 0; i < 300 && busy.get(); i++) {
            settle();
        }
        // Setting status 1 on the server's order makes the polling dialog answer with the game
        // order; the order records channelType 3.
        lastOrder().put("status", 1);
        assertEquals("game-cn", new JSONObject(await(paid)).getJSONObject("orderInfo").getString("orderId"));
        assertEquals("3", lastOrder().get("channelType"));

        Thread.sleep(600);
        List<String> closed = call(PAY, "payWithUI", ARGS);
        qr = payByQrCode(true);
        // Status 3 makes the dialog show the expired tips, and no answer is sent until the dialog
        // is closed with code 1.
        lastOrder().put("status", 3);
        View tips = qr.getDialog().findViewById(R.id.ll_order_expired_tips);
        for (int i = 0; i < 200 && tips.getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertTrue(closed.isEmpty());
        qr.getDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(1, new JSONObject(await(closed)).getJSONObject("error").getInt("code"));
    }

    @Test
    public void weChatAppPathEndsWithTheAnswerWeChatSendsBack() throws Exception {
        // Gives the installed WeChat package the signature stored in WXApiImplComm's
        // WX_APP_SIGNATURE field, read by reflection, plus metadata naming a pay entry class.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = installApp("com.tencent.mm");
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        // Installed again so the package manager holds the edited signatures and metadata.
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        List<String> answers = call(PAY, "payWithUI", ARGS);
        DialogFragment checkout = dialog("CheckoutDialog");
        ViewGroup channels = checkout.getDialog().findViewById(R.id.ll_pay_channel_container);
        // With WeChat installed, its app channel is the third row, index 2.
        assertEquals("微信支付", ((TextView) channels.getChildAt(2).findViewById(R.id.tv_pay_channel_name)).getText().toString());
        channels.getChildAt(2).performClick();
        checkout.getDialog().findViewById(R.id.btn_pay_confirm).performClick();
        Intent request = null;
        // The pay request is started through the application, so the application's queue of
        // started activities is polled.
        for (int i = 0; i < 200 && request == null; i++) {
            settle();
            request = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The prepay id sent to WeChat is wx followed by the order's tradeNo.
        assertEquals("wx" + lastOrder().get("tradeNo"), request.getStringExtra("_wxapi_payreq_prepayid"));

        // WeChat's part: the payment done, it answers at the game's WXPayEntryActivity
        PayResp resp = new PayResp();
        // Builds WeChat's reply: an ERR_OK PayResp packed into a bundle with the token key, sent
        // as a sendresp message to the game's .wxapi.WXPayEntryActivity.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args back = new MMessageActV2.Args();
        back.targetPkgName = activity.getPackageName();
        back.targetClassName = activity.getPackageName() + ".wxapi.WXPayEntryActivity";
        back.content = "weixin://sendresp";
        back.bundle = bundle;
        assertTrue(MMessageActV2.send(activity, back));
        Intent answer = shadowOf(activity).getNextStartedActivity();
        // The .wxapi name resolves to an alias whose target is WXPayEntryActivity.
        assertEquals(WXPayEntryActivity.class.getName(), activity.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        // Starting that activity with the reply intent delivers the result to the waiting flow.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("game-cn", new JSONObject(await(answers)).getJSONObject("orderInfo").getString("orderId"));
    }

    @Test
    public void cnWebPayPageOpensListedAppSchemesAndItsResultEndsTheFlow() throws Exception {
        List<String> answers = call(PAY, "payWithWeb", "{\"orderId\":\"game-cn\",\"productId\":\"gem_cn_6\","
                + "\"productName\":\"6 gems\",\"payAmount\":6,\"roleId\":\"r1\",\"serverId\":\"s1\",\"extras\":\"x\"}");
        DialogFragment page = dialog("CNWebPayDialogFragment");
        // Waits up to 200 rounds until the page has fetched web_schemes.json; one more settle lets
        // the page URL load.
        for (int i = 0; i < 200 && !server.requests().toString().contains("GET /config/web_schemes.json"); i++) {
            settle();
        }
        settle();
        WebView web = page.getDialog().findViewById(R.id.containerWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/pay?") && url.contains("productSkuCode=gem_cn_6"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://pay#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
        assertEquals("alipays", shadowOf(activity).getNextStartedActivity().getScheme());

        ((ICommonJSInterface) shadowOf(web).getJavascriptInterface("xd_android"))
                .methodInvoke("{\"name\":\"action_paymentResult\",\"data\":{\"result\":1}}");
        assertEquals(0, new JSONObject(await(answers)).getInt("code"));
    }

    /** Confirms WeChat by QR code (no app here) in the checkout and returns the QR dialog; the last choice is preselected. */
    private DialogFragment payByQrCode(boolean preselected) throws InterruptedException {
        DialogFragment checkout = dialog("CheckoutDialog");
        View weChatQr = ((ViewGroup) checkout.getDialog().findViewById(R.id.ll_pay_channel_container)).getChildAt(2);
        assertTrue(!preselected || weChatQr.isSelected());
        weChatQr.performClick();
        checkout.getDialog().findViewById(R.id.btn_pay_confirm).performClick();
        DialogFragment qr = dialog("DialogCNScanQRCodePay");
        // A new QR order starts at status 0 on the server.
        assertEquals(Integer.valueOf(0), lastOrder().get("status"));
        return qr;
    }

    /**
     * Returns the last order in the map's iteration, or null when there are none; the tests treat
     * it as the newest order.
     */
    private Map<String, Object> lastOrder() {
        Map<String, Object> last = null;
        for (Map<String, Object> order : server.orders.values()) {
            last = order;
        }
        return last;
    }

    /**
     * Confirms the first row, the Alipay app, then builds AlipayTaskActivity from the captured
     * intent so PayTask runs and the flow answers.
     */
    private String payWithAlipayApp() throws Exception {
        List<String> answers = call(PAY, "payWithUI", ARGS);
        DialogFragment checkout = dialog("CheckoutDialog");
        assertEquals("支付宝", ((TextView) checkout.getDialog().findViewById(R.id.tv_pay_channel_name)).getText().toString());
        checkout.getDialog().findViewById(R.id.btn_pay_confirm).performClick();
        Intent alipay = null;
        for (int i = 0; i < 200 && alipay == null; i++) {
            settle();
            alipay = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(AlipayTaskActivity.class.getName(), alipay.getComponent().getClassName());
        Robolectric.buildActivity(AlipayTaskActivity.class, alipay).setup();
        return await(answers);
    }

    /**
     * Registers a bare package with empty metadata; callers may edit the returned info and install
     * it again.
     */
    private PackageInfo installApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.metaData = new Bundle();
        shadowOf(activity.getPackageManager()).installPackage(app);
        return app;
    }

    /**
     * Settles up to 200 rounds until the fragment and its Dialog both exist, then returns it;
     * otherwise it fails with the tag.
     */
    private DialogFragment dialog(String tag) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            settle();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (dialog != null && dialog.getDialog() != null) {
                return dialog;
            }
        }
        throw new AssertionError("no " + tag);
    }
}
