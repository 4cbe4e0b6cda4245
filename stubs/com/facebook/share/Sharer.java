/* Stand-in for the Facebook SDK's share result holder (com.facebook.share.Sharer). Not the real SDK: nothing is
   ever posted, so no result is ever made. */
package com.facebook.share;

public interface Sharer {
    abstract class Result {
        public abstract String getPostId();
    }
}
