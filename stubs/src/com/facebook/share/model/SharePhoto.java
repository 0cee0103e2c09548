package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in (see com.facebook.AccessToken).
 */
public class SharePhoto {

    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setUserGenerated(boolean userGenerated) {
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
