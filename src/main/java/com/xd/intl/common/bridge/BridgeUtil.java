/*
 * Turns an XDGUser and an XDGError into one JSON object for the bridge, adding a key for each one
 * that is not null. Both keys can appear together, and with neither the map is empty.
 */
package com.xd.intl.common.bridge;

import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers for the bridge built from the SDK's results.
 */
public final class BridgeUtil {
    private BridgeUtil() {
    }

    /**
     * {"user": {...}} on success; {"error": {"code", "error_msg"}} on failure.
     */
    public static String constructorUserForBridge(XDGUser user, XDGError error) {
        Map<String, Object> dataMap = new HashMap<>();
        if (user != null) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("userId", user.getId());
            userMap.put("name", user.getName());
            // The bridge's loginType is the entry name text, not the numeric login type.
            userMap.put("loginType", user.getLoginTypeEntryName());
            userMap.put("boundAccounts", user.getBoundAccounts());
            // The token entry is left out when the user has no token.
            if (user.getAccessToken() != null) {
                Map<String, Object> token = new HashMap<>();
                token.put("kid", user.getAccessToken().getKid());
                token.put("macKey", user.getAccessToken().getMacKey());
                token.put("tokenType", user.getAccessToken().getTokenType());
                userMap.put("token", token);
            }
            dataMap.put("user", userMap);
        }
        if (error != null) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", error.getCode());
            // Only the code and the message go out; the debug detail and the data map stay behind.
            errorMap.put("error_msg", error.getMessage());
            dataMap.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(dataMap);
    }
}
