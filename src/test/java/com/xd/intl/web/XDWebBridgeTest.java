package com.xd.intl.web;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.tds.common.bridge.Bridge;
import com.xd.intl.common.R;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.web.bean.WebParams;
import com.xd.intl.web.bridge.WebBridgeJavascriptImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XDWebBridgeTest {
    private XDBridgeWebView webView;
    private WebBridgeJavascriptImpl page;

    @Before
    public void setUp() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        await(call("XDGCoreService", "initSDK", null));
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(server().url() + "/report").build());
        settle();
        webView = activity.getFragmentManager().findFragmentByTag(XDWebBridgeFragment.TAG).getView()
                .findViewById(R.id.containerWebView);
        page = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");
    }

    /** What the page got last, as the JSON the bridge sent. */
    private String lastAnswer() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) {
            return "";
        }
        String b64 = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        return new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void pageStoresAndReadsBackThroughTheWebFunctions() throws Exception {
        page.handler("put", "{\"key\":\"level\",\"value\":\"7\"}", "cb1");
        page.handler("get", "{\"key\":\"level\"}", "cb2");
        settle();

        String answer = lastAnswer();
        assertTrue(answer, answer.contains("cb2") && answer.contains("\"value\":\"7\""));
    }

    @Test
    public void unknownFunctionIsAnsweredNotFound() throws Exception {
        page.handler("noSuchFunction", "{}", "cb3");
        settle();

        String answer = lastAnswer();
        assertTrue(answer, answer.contains("cb3") && answer.contains("METHOD_NOT_FOUND"));
    }

    @Test
    public void pageSignsInThroughTheAccountModule() throws Exception {
        settle();
        page.handler("auth", "{\"loginEntryType\":\"Guest\"}", "cb4");
        for (int i = 0; i < 40 && !lastAnswer().contains("cb4"); i++) {
            settle();
        }

        String answer = lastAnswer();
        assertTrue(answer, answer.contains("cb4") && answer.contains("METHOD_INVOKE_SUCCESS"));
        page.handler("getUserInfo", "{}", "cb5");
        settle();
        assertTrue(lastAnswer().contains("cb5") && lastAnswer().contains("userId"));
    }
}
