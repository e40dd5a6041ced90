/*
 * Contract that each share channel implements: start a share, receive activity results, and
 * release.
 */
package com.tds.xdg.share;

import android.content.Intent;

public interface IShareTask {

    void share(ShareTask content);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
