/*
 * Common type that ShareManager parcels into the share intent and ShareActivity reads back.
 */
package com.xd.sharing.mix.base;

import android.os.Parcelable;

/**
 * What a platform share takes: parcelled to the share screen, and telling which platform it is for.
 */
public interface ISharePlatformParam extends Parcelable {

    SharePlatformType getPlatform();
}
