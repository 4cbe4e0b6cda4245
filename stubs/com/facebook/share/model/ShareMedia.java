/* Stand-in for the Facebook SDK's share media base (com.facebook.share.model.ShareMedia). Not the real SDK. */
package com.facebook.share.model;

public abstract class ShareMedia {
}
