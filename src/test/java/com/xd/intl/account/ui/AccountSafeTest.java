/*
 * Drives the account-safe screen through the bridge's login service under Robolectric, and checks
 * both its widgets and the in-memory server state from IntlTestSupport. setUp initializes the SDK,
 * logs in as a guest and strips the guest's bindings back to entry "6", so every test starts from
 * the same bind list. Tests open the screen with showUserCenter, find rows by tag, click a row's
 * action button and then poll with settle until the button label or the server maps change. The
 * confirm dialogs live in the screen's child fragment manager, while the code page sits on the
 * activity's fragment manager.
 */
package com.xd.intl.account.ui;

import static com.xd.intl.IntlTestSupport.await;
import static com.xd.intl.IntlTestSupport.call;
import static com.xd.intl.IntlTestSupport.server;
import static com.xd.intl.IntlTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tds.common.bridge.Bridge;
import com.xd.intl.account.R;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl;
import com.xd.intl.account.v2.ui.otp.OtpDialogFragment;
import com.xd.intl.account.v2.ui.otp.PhoneOtpType;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.EnvHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Unity's showUserCenter: the account-safe screen's bind list, bind, unbind and e-mail codes. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountSafeTest {
    /**
     * Service name for every login-side bridge call; core calls name "XDGCoreService" directly.
     */
    private static final String LOGIN = "XDGLoginService";
    private Activity activity;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Clears any current Facebook token so none carries over from an earlier test.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        // Emptied so the codes map only ever holds codes sent during this test, which the
        // containsKey waits rely on.
        server().codes.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge is initialized with this activity before the two services are registered;
        // every later call reaches them by service name.
        Bridge.getInstance().init(activity);
        Bridge.getInstance().register(new XDGCoreServiceImpl());
        Bridge.getInstance().register(new XDGLoginServiceImpl());
        EnvHelper.updateConfigFileName(null);
        EnvHelper.setTargetCountryOrRegion(null);
        // initSDK has to report success before the guest login below is attempted.
        assertTrue(new JSONObject(await(call("XDGCoreService", "initSDK", null))).getBoolean("success"));
        Thread.sleep(600);
        // The guest's userId keys every server lookup the tests make.
        JSONObject user = new JSONObject(await(call(LOGIN, "loginByType", "{\"typeName\":\"Guest\"}"))).getJSONObject("user");
        userId = user.getString("userId");
        // The guest (this device) and the Facebook stand-in's account are the same in each test:
        // the guest starts with nothing else bound.
        server().accounts.entrySet().removeIf(e -> e.getValue().equals(userId) && !e.getKey().startsWith("6:"));
        // Matches the account keys kept above, which all start with "6:", so the list and the
        // account map agree.
        bound().retainAll(Collections.singleton("6"));
    }

    /**
     * Returns the server's live list rather than a copy of it, so tests can both read it and add
     * entries such as "9" that the screen then shows as bound.
     */
    private List<String> bound() throws Exception {
        return (List<String>) server().users.get(userId).get("boundAccounts");
    }

    /**
     * Runs at most 40 settle rounds and returns quietly if the condition never holds; the
     * assertion that follows is what fails the test.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /**
     * The rows are filled after the fragment appears, so this waits for the container to get its
     * first child before handing the fragment back.
     */
    private AccountSafeFragment openUserCenter() throws Exception {
        call(LOGIN, "showUserCenter", null);
        settle();
        AccountSafeFragment center = (AccountSafeFragment) activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG);
        ViewGroup rows = center.getView().findViewById(R.id.ll_bind_container);
        waitUntil(() -> rows.getChildCount() > 0);
        return center;
    }

    /**
     * Each row is tagged with its entry name ("TapTap", "Google", "Facebook", "Email"), which
     * findViewWithTag matches.
     */
    private static View row(AccountSafeFragment center, String entry) {
        return center.getView().findViewById(R.id.ll_bind_container).findViewWithTag(entry);
    }

    /**
     * The label on this button, "Bind" or "Unbind", is what the tests read as the bind state.
     */
    private static TextView action(AccountSafeFragment center, String entry) {
        return row(center, entry).findViewById(R.id.btn_handle_bind);
    }

    /**
     * Every row-button click in these tests waits 600 ms first; dialog buttons are clicked
     * directly instead.
     */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    @Test
    public void showUserCenterListsTheBindStatesAndBindsFromARow() throws Exception {
        AccountSafeFragment center = openUserCenter();
        ViewGroup rows = center.getView().findViewById(R.id.ll_bind_container);
        // A fresh guest shows four rows, each with its status label hidden and a Bind action.
        assertEquals(4, rows.getChildCount());
        for (String entry : new String[]{"TapTap", "Google", "Facebook", "Email"}) {
            assertEquals(View.GONE, row(center, entry).findViewById(R.id.tv_bind_status).getVisibility());
            assertEquals("Bind", action(center, entry).getText().toString());
        }

        // Binding Facebook from its row should leave an account key starting with "2:" that points
        // at this user.
        click(action(center, "Facebook"));
        waitUntil(() -> "Unbind".contentEquals(action(center, "Facebook").getText()));
        assertEquals(View.VISIBLE, row(center, "Facebook").findViewById(R.id.tv_bind_status).getVisibility());
        assertTrue(server().accounts.entrySet().stream().anyMatch(e -> e.getKey().startsWith("2:") && e.getValue().equals(userId)));

        click(action(center, "TapTap"));
        waitUntil(() -> "Unbind".contentEquals(action(center, "TapTap").getText()));
        // The TapTap binding is stored under "0:" followed by the current TapTap token's kid.
        assertEquals(userId, server().accounts.get("0:" + com.taptap.sdk.AccessToken.getCurrentAccessToken().kid));
        // Logs out of TapTap so its token does not stay current for later tests.
        com.taptap.sdk.TapLoginHelper.logout();
    }

    @Test
    public void bindByTypeSignsInWithTheProviderAndBinds() throws Exception {
        // bindByType answers with a bare success JSON, and the server's list then holds "2".
        assertEquals("{\"success\":true}", await(call(LOGIN, "bindByType", "{\"typeName\":\"Facebook\"}")));
        assertTrue(bound().contains("2"));
    }

    @Test
    public void unbindAsksTwiceAndUnbindsOnlyWithTheConfirmWord() throws Exception {
        await(call(LOGIN, "bindByType", "{\"typeName\":\"Facebook\"}"));
        // Adds an e-mail binding straight into the server maps, so the guest has both Facebook and
        // "9" bound besides "6".
        server().accounts.put("9:safe@example.com", userId);
        bound().add("9");
        AccountSafeFragment center = openUserCenter();

        click(action(center, "Facebook"));
        settle();
        // The first Unbind click opens AccountSimpleContentDialog; its left button leads on to
        // AccountConfirmDialog.
        DialogFragment ask = (DialogFragment) center.getChildFragmentManager().findFragmentByTag(AccountSimpleContentDialog.TAG);
        ask.getDialog().findViewById(R.id.tv_alert_left).performClick();
        settle();
        DialogFragment confirm = (DialogFragment) center.getChildFragmentManager().findFragmentByTag(AccountConfirmDialog.TAG);
        // The content view is kept so its edit text can be filled after the first, refused,
        // confirm.
        View confirmView = confirm.getDialog().findViewById(R.id.ll_content_container);
        // Confirming with the word field still empty must leave "2" bound.
        confirm.getDialog().findViewById(R.id.tv_alert_right).performClick();
        settle();
        assertTrue(bound().contains("2"));

        ((EditText) confirmView.findViewById(R.id.et_alert_confirm)).setText("confirm");
        // Only with "confirm" typed does the right button unbind, and the row's label turns back
        // to Bind.
        confirm.getDialog().findViewById(R.id.tv_alert_right).performClick();
        waitUntil(() -> "Bind".contentEquals(action(center, "Facebook").getText()));
        assertFalse(bound().contains("2"));
    }

    @Test
    public void emailUnbindSendsTheCodeToTheBoundAddressAndUnbindsWithIt() throws Exception {
        await(call(LOGIN, "bindByType", "{\"typeName\":\"Facebook\"}"));
        server().accounts.put("9:safe@example.com", userId);
        bound().add("9");
        AccountSafeFragment center = openUserCenter();

        click(action(center, "Email"));
        settle();
        ((DialogFragment) center.getChildFragmentManager().findFragmentByTag(AccountSimpleContentDialog.TAG))
                .getDialog().findViewById(R.id.tv_alert_left).performClick();
        settle();
        View page = ((OtpDialogFragment) activity.getFragmentManager().findFragmentByTag(OtpDialogFragment.TAG)).getView();
        // The account field is filled in advance with the address bound under the "9:" key.
        assertEquals("safe@example.com", ((TextView) page.findViewById(R.id.et_otp_account)).getText().toString());
        // Sent codes are keyed by the address they went to.
        Map<String, String> codes = server().codes;
        page.findViewById(R.id.btn_otp_send_code).performClick();
        waitUntil(() -> codes.containsKey("safe@example.com"));
        ((EditText) page.findViewById(R.id.et_otp_code)).setText(codes.get("safe@example.com"));
        page.findViewById(R.id.btn_otp_confirm).performClick();
        waitUntil(() -> "Bind".contentEquals(action(center, "Email").getText()));
        assertFalse(bound().contains("9"));
    }

    @Test
    public void emailCodeBindsAndAnEmptyOrWrongCodeGetsTheCodeTip() throws Exception {
        Map<String, String> codes = server().codes;
        AccountSafeFragment center = openUserCenter();
        click(action(center, "Email"));
        settle();
        View page = ((OtpDialogFragment) activity.getFragmentManager().findFragmentByTag(OtpDialogFragment.TAG)).getView();
        ((EditText) page.findViewById(R.id.et_otp_account)).setText("player@example.com");
        page.findViewById(R.id.btn_otp_send_code).performClick();
        waitUntil(() -> codes.containsKey("player@example.com"));
        String code = codes.get("player@example.com");

        TextView tip = page.findViewById(R.id.tv_otp_code_error_tips);
        // Confirming with an empty code field shows the code-error tip.
        page.findViewById(R.id.btn_otp_confirm).performClick();
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", tip.getText().toString());
        ((EditText) page.findViewById(R.id.et_otp_code)).setText(code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.btn_otp_confirm).performClick();
        settle();
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", tip.getText().toString());
        // A wrong code must store no account for the address.
        assertNull(server().accounts.get("9:player@example.com"));

        ((EditText) page.findViewById(R.id.et_otp_code)).setText(code);
        // The sent code binds the address, and the Email row's title gains the address in
        // parentheses.
        page.findViewById(R.id.btn_otp_confirm).performClick();
        waitUntil(() -> "Unbind".contentEquals(action(center, "Email").getText()));
        assertEquals(userId, server().accounts.get("9:player@example.com"));
        assertTrue(((TextView) row(center, "Email").findViewById(R.id.tv_login_type_title)).getText().toString()
                .endsWith(" (player@example.com)"));
    }

    @Test
    public void phoneCodeGoesToTheTypedNumberWithItsAreaCodeAndBinds() throws Exception {
        // Outside CN the user center binds a phone through the code page, as getOtpTask builds it.
        Map<String, String> codes = server().codes;
        // Both subscribe handlers add to this list, so the wait below ends on either a result or
        // an error.
        List<Object> results = new java.util.ArrayList<>();
        // Builds the phone binding flow directly instead of going through showUserCenter.
        new OtpLoginImpl<>(PhoneOtpType.Binding.INSTANCE).process(activity).subscribe(results::add, results::add);
        settle();
        View page = ((OtpDialogFragment) activity.getFragmentManager().findFragmentByTag(OtpDialogFragment.TAG)).getView();
        ((EditText) page.findViewById(R.id.et_otp_account)).setText("13800000001");
        page.findViewById(R.id.btn_otp_send_code).performClick();
        // The code is keyed by "86", a space and the typed number, so the page joins area code 86
        // to what was typed.
        waitUntil(() -> codes.containsKey("86 13800000001"));
        ((EditText) page.findViewById(R.id.et_otp_code)).setText(codes.get("86 13800000001"));
        page.findViewById(R.id.btn_otp_confirm).performClick();
        waitUntil(() -> !results.isEmpty());
        // The bound account key is "8:" followed by that same string.
        assertEquals(userId, server().accounts.get("8:86 13800000001"));
    }
}
