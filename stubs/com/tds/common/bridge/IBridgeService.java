// Stand-in for TapTap's bridge (com.tds.common.bridge): the type every service that Unity reaches
// through Bridge extends. It holds no members; the @BridgeService name marks the service.
package com.tds.common.bridge;

public interface IBridgeService {
}
