// Stand-in for TapTap's permission helper (com.tds.common.permission): the answer to a request, with
// whether every permission was granted and which were granted and denied.
package com.tds.common.permission;

import java.util.List;

public interface RequestPermissionCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
