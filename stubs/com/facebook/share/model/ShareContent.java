/* Stand-in for the Facebook SDK's share content base (com.facebook.share.model.ShareContent). Not the real SDK. */
package com.facebook.share.model;

public abstract class ShareContent {
}
