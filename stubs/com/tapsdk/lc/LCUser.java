// Stand-in for TapTap's cloud storage client (com.tapsdk.lc.LCUser): a signed-in cloud user built from
// what the caller passed (its id and session token); the last one created is the current user.
// Linked sign-in data is kept under the "authData" server field, by platform.
package com.tapsdk.lc;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class LCUser extends LCObject {
    protected static LCUser currentUser;
    protected String sessionToken;

    public static <T extends LCUser> T createWithSessionToken(Class<T> userClass, String objectId, String sessionToken)
            throws LCException {
        if (objectId == null || objectId.isEmpty() || sessionToken == null || sessionToken.isEmpty()) {
            throw new LCException(211, "a user needs an id and a session token");
        }
        T user;
        try {
            user = userClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new LCException(-1, "cannot create " + userClass.getName() + ": " + e);
        }
        user.objectId = objectId;
        user.sessionToken = sessionToken;
        currentUser = user;
        return user;
    }

    @SuppressWarnings("unchecked")
    public Observable<LCUser> associateWithAuthData(Map<String, Object> authData, String platform) {
        // Changes only this local copy and emits it at once. The SDK sends the link to the cloud
        // server, which can fail.
        Object all = serverData.get("authData");
        if (!(all instanceof Map)) {
            all = new HashMap<String, Object>();
            serverData.put("authData", all);
        }
        ((Map<String, Object>) all).put(platform, authData);
        return Observable.just(this);
    }
}
