// Stand-in for TapTap's image loader (com.tds.common.widgets.image): receives a loaded bitmap or the
// reason loading failed, on the main thread.
package com.tds.common.widgets.image;

import android.graphics.Bitmap;

public interface ImageTarget {
    void onSuccess(Bitmap bitmap);

    void onFailure(Throwable error);
}
