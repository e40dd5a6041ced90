// Stand-in for TapTap's bridge (com.tds.common.bridge): the callback through which a bridge service
// hands its answer (a JSON string) back to the caller on the Unity side.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
