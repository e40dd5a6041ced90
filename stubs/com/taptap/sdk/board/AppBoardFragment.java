// Stand-in for TapTap's app board page (com.taptap.sdk.board.AppBoardFragment): a plain page showing
// its name.
package com.taptap.sdk.board;

import com.taptap.sdk.PageFragment;

public class AppBoardFragment extends PageFragment {
    @Override
    protected String pageName() {
        return "TapTap board";
    }
}
