/*
 * Maps a ShareFlavors code to its share task; every task is built with the same fragment and
 * callback.
 */
package com.tds.xdg.share;

public class ShareTaskFactory {

    public static IShareTask createShareTask(@ShareFlavors.Type int share, final ShareFragment shareFragment, final TDSGlobalShareCallback tdsGlobalShareCallback){
        switch (share){
            case ShareFlavors.TWITTER:
                return new TwitterShareTaskImpl(shareFragment, tdsGlobalShareCallback);
            case ShareFlavors.LINE:
                return new LineShareTaskImpl(shareFragment, tdsGlobalShareCallback);
            case ShareFlavors.FACEBOOK:
                return new FacebookShareTaskImpl(shareFragment, tdsGlobalShareCallback);
            // Any unrecognised code falls back to the Facebook task, the same as FACEBOOK.
            default:
                return new FacebookShareTaskImpl(shareFragment, tdsGlobalShareCallback);
        }
    }
}
