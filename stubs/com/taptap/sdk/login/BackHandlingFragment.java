// Stand-in for TapTap login (com.taptap.sdk.login.BackHandlingFragment): a page that may use the back
// press itself.
package com.taptap.sdk.login;

import com.taptap.sdk.PageFragment;

public abstract class BackHandlingFragment extends PageFragment {
}
