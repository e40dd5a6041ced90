// Stand-in for TapTap's forum page (com.taptap.sdk.forum.ForumFragment): a plain page showing its name.
package com.taptap.sdk.forum;

import com.taptap.sdk.PageFragment;

public class ForumFragment extends PageFragment {
    @Override
    protected String pageName() {
        return "TapTap forum";
    }
}
