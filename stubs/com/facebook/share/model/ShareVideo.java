/* Stand-in for the Facebook SDK's shared video (com.facebook.share.model.ShareVideo). Not the real SDK. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia {
    public static final class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
