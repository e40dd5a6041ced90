package com.xd.intl.payment.unityBridge;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.payment.R;

import intlserver.IntlSdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** payWithUI in the CN region: the checkout, Alipay, WeChat Pay and the QR-code dialog. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentServiceCNTest {
    private static final String PAY = "XDGPaymentService";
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
        call("XDGCoreService", "updateConfigFileName", "{\"updateConfigFileName\":\"XDConfig-CN.json\"}");
        call("XDGCoreService", "disableAgreementUI", null);
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}"));
        Thread.sleep(600);
    }

    @Test
    public void checkoutListsTheServersPayChannels() throws Exception {
        List<String> answers = call(PAY, "payWithUI", ARGS);
        DialogFragment checkout = dialog("CheckoutDialog");
        ViewGroup channels = checkout.getDialog().findViewById(R.id.ll_pay_channel_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = channels.getChildAt(i).findViewById(R.id.tv_pay_channel_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertEquals("[支付宝扫码, 微信扫码]", names.toString());
        checkout.getDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(1, new JSONObject(await(answers)).getJSONObject("error").getInt("code"));
    }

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
