/* Stand-in for the InMobi SDK (com.inmobi.media): only the members this project calls. Not the real SDK. */
package com.inmobi.media;

import android.graphics.Movie;

/** One asset of a native ad; a GIF asset carries its decoded movie. */
public class NativeAsset {
    Movie gif;
}
