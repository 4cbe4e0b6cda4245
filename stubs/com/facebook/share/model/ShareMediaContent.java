/* Stand-in for the Facebook SDK's mixed media share content (com.facebook.share.model.ShareMediaContent). Not the real SDK. */
package com.facebook.share.model;

public final class ShareMediaContent extends ShareContent {
    public static final class Builder {
        public Builder addMedium(ShareMedia medium) {
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent();
        }
    }
}
