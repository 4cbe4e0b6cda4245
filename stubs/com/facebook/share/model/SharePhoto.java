/* Stand-in for the Facebook SDK's shared photo (com.facebook.share.model.SharePhoto). Not the real SDK. */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareMedia {
    public static final class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
