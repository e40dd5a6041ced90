/*
 * A static facade registered under the ISC name XDAccount. Each IscMethod name maps to a static
 * method that forwards to XDGAccount, so other modules reach the status dispatcher, sign-in and
 * binding by those names.
 */
package com.xd.intl.account;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.web.bridge.IWebFunction;
import com.xd.intl.web.function.ThirdBindWebFunction;
import com.xd.intl.web.function.ThirdLoginWebFunction;
import com.xd.intl.web.function.UserStatusFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * What the account module offers the other modules (the web pages' functions) by name.
 */
@IscService("XDAccount")
public class IscXDAccountService {

    @IscMethod("getUserStatusChangeCallback")
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return XDGAccount.getUserStatusChangeCallback();
    }

    @IscMethod("getAccountWebFunctions")
    public static List<IWebFunction> getAccountWebFunctions() {
        // Builds a new list on every call, in a fixed order: user status, third-party sign-in,
        // then third-party bind. A caller may change its copy without affecting later calls.
        List<IWebFunction> functions = new ArrayList<>();
        functions.add(new UserStatusFunction());
        functions.add(new ThirdLoginWebFunction());
        functions.add(new ThirdBindWebFunction());
        return functions;
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        XDGAccount.loginByType(type, callback);
    }

    @IscMethod("bindByType")
    public static void bindByType(LoginEntryType type, final Callback<Boolean> callback) {
        // The lambda adapts the XDGBindResultCallback that XDGAccount.bindByType expects to the
        // generic Callback of Boolean, passing success and error through unchanged.
        XDGAccount.bindByType(type, (success, error) -> callback.onCallback(success, error));
    }
}
