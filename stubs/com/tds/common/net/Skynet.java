// Stand-in for TapTap's HTTP layer (com.tds.common.net.Skynet): the registry of each SDK's API client,
// kept by SDK name.
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Skynet {
    private static final Skynet INSTANCE = new Skynet();
    private final Map<String, TdsApiClient> clients = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerTdsClient(String sdkName, TdsApiClient client) {
        clients.put(sdkName, client);
    }

    public TdsApiClient getTdsClient(String sdkName) {
        return clients.get(sdkName);
    }
}
