/*
 * Tests phone sign-in and phone binding through loginByType and bindByType with "Phone". The
 * bridge opens a SignInFragment whose child fragment holds a two-step dialog: first a number, then
 * a code. The test types a number, waits until the server records a code under "86 " plus the
 * number, and then types codes. A wrong code shows a tip and gives Unity no answer; the right one
 * completes the call. setUp clears the codes so that each wait only sees this test's request.
 */
package com.xd.intl.account.ui;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.account.R;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationCodeSignInTest {
    private static final String PHONE = "13800000000";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        com.facebook.AccessToken.setCurrentAccessToken(null);
        server().codes.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        Thread.sleep(600);
    }

    /**
     * Looks the phone dialog up through SignInFragment's child fragment manager. It works only
     * after settle has let the sign-in screen show.
     */
    private View phoneDialog() {
        Fragment signIn = activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        return signIn.getChildFragmentManager().findFragmentByTag("PhoneVerificationCodeSignInFragment").getView();
    }

    /**
     * Up to 40 settle rounds, about 20 s. It returns without failing, so the assertion after it
     * decides.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    @Test
    public void phoneCodeSignsInAndAWrongCodeGetsTheCodeTip() throws Exception {
        java.util.Map<String, String> codes = server().codes;
        // Kept so the answer can be awaited after the code step; nothing arrives before the right
        // code.
        List<String> answers = call("XDGLoginService", "loginByType", "{\"typeName\":\"Phone\"}");
        settle();
        View dialog = phoneDialog();
        ((EditText) dialog.findViewById(R.id.et_phone_num_input)).setText(PHONE);
        dialog.findViewById(R.id.btn_next_step).performClick();
        // A recorded key shows that the code request reached the server.
        waitUntil(() -> codes.containsKey("86 " + PHONE));
        View codeStep = dialog.findViewById(R.id.ll_step_input_verification_code_container);
        waitUntil(() -> codeStep.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, codeStep.getVisibility());

        String code = server().codes.get("86 " + PHONE);
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) dialog.findViewById(R.id.et_verify_code_input)).setText(wrong);
        TextView tip = dialog.findViewById(R.id.tv_error_verify_code_tips);
        // No confirm click is made: typing the code is enough to have it checked.
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", tip.getText().toString());
        // A wrong code must not answer Unity.
        assertTrue(answers.isEmpty());

        server().codes.put("86 " + PHONE, code);
        ((EditText) dialog.findViewById(R.id.et_verify_code_input)).setText(code);
        // Awaits the list from the first loginByType call, which the right code completes.
        JSONObject user = new JSONObject(await(answers)).getJSONObject("user");
        assertEquals("Phone", user.getString("loginType"));
    }

    @Test
    public void aNumberOfTheWrongFormatGetsTheFormatTipAndNoCode() throws Exception {
        call("XDGLoginService", "loginByType", "{\"typeName\":\"Phone\"}");
        settle();
        View dialog = phoneDialog();
        TextView tip = dialog.findViewById(R.id.tv_error_phone_num_tips);

        // With the field empty, the format tip shows at once, before any looper run.
        dialog.findViewById(R.id.btn_next_step).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("手机号码格式错误", tip.getText().toString());

        ((EditText) dialog.findViewById(R.id.et_phone_num_input)).setText("2380000000");
        // A ten-digit number starting with 2 also gets the format tip, and no code is requested.
        dialog.findViewById(R.id.btn_next_step).performClick();
        settle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(server().codes.isEmpty());
    }

    @Test
    public void bindByTypePhoneBindsTheNumberWithItsCode() throws Exception {
        // Signs in as a guest first so the phone has a user to bind to.
        await(call("XDGLoginService", "loginByType", "{\"typeName\":\"Guest\"}"));
        java.util.Map<String, String> codes = server().codes;
        List<String> answers = call("XDGLoginService", "bindByType", "{\"typeName\":\"Phone\"}");
        settle();
        View dialog = phoneDialog();
        ((EditText) dialog.findViewById(R.id.et_phone_num_input)).setText("13900000000");
        dialog.findViewById(R.id.btn_next_step).performClick();
        waitUntil(() -> codes.containsKey("86 13900000000"));

        ((EditText) dialog.findViewById(R.id.et_verify_code_input)).setText(codes.get("86 13900000000"));

        // The code typed above submits without a click. A phone binding is stored as "8:" plus the
        // "86 " key.
        assertEquals("{\"success\":true}", await(answers));
        assertTrue(server().accounts.containsKey("8:86 13900000000"));
    }
}
