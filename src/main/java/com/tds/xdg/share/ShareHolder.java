/*
 * Holds what one share carries (link, message, image Uri, bitmaps and a content-type code) with
 * getters only. It is filled through the nested Builder.
 */
package com.tds.xdg.share;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 需要分享的内容
 */
public class ShareHolder {

    private String uri;

    private Uri imageUri;

    private String message;

    private List<Bitmap> bitmaps;

    private int shareType;

    public ShareHolder(String uri, String message, List<Bitmap> bitmaps,int shareType,Uri imageUri){
        this.uri = uri;
        this.message = message;
        this.bitmaps = bitmaps;
        this.shareType = shareType;
        this.imageUri = imageUri;
    }

    public String getUri() {
        return uri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getMessage() {
        return message;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Returns the builder's own list, not a copy. It is null when addBitmap was never called.
     */
    public List<Bitmap> getBitmap(){
        return bitmaps;
    }

    public static class Builder{
        private String uri;
        private String message;
        private List<Bitmap> bitmaps;
        private Uri imageUri = null;
        /**
         * Defaults to 0, which matches no ShareContentType constant. A holder built without a type
         * is therefore rejected by the Line task and ignored by the Facebook task.
         */
        private int type;
        public Builder setLinkUri(String uri){
            this.uri = uri;
            return this;
        }
        public Builder setMessage(String message){
            this.message = message;
            return this;
        }
        public Builder addBitmap(Bitmap bitmap){
            if(bitmaps == null){
                bitmaps = new ArrayList<>();
            }
            bitmaps.add(bitmap);
            return this;
        }
        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }
        public Builder shareContentType(int type){
            this.type = type;
            return this;
        }
        /**
         * Each call creates a new holder, but every holder from one builder shares the same bitmap
         * list.
         */
        public ShareHolder builder(){
            return new ShareHolder(uri,message,bitmaps,type,imageUri);
        }
    }
}
