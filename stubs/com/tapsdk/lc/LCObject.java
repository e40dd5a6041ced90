// Stand-in for TapTap's cloud storage client (com.tapsdk.lc.LCObject): a stored object with its id and
// server fields. The cloud service cannot be had, so the object kept here is the stored copy and a
// fetch answers with it.
package com.tapsdk.lc;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class LCObject {
    protected String objectId;
    protected final Map<String, Object> serverData = new HashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public Map<String, Object> getServerData() {
        return serverData;
    }

    public Observable<LCObject> fetchInBackground() {
        return Observable.just(this);
    }
}
