/* Stand-in for the InMobi SDK (com.inmobi.media): only the members this project calls. Not the real SDK. */
package com.inmobi.media;

/** What a binder is told about the ad being rendered. */
public class AdRenderContext {
}
