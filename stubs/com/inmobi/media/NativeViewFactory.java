/* Stand-in for the InMobi SDK (com.inmobi.media): only the members this project calls. Not the real SDK. */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

/** Makes and recycles the views of native ad assets, one binder per view type. */
public class NativeViewFactory {

    static void bindGifView(GifView view, NativeAsset asset) {
        view.setGifImpl(asset.gif);
    }

    public abstract class ViewBinder {
        protected abstract View createView(Context context);

        protected void bindView(View view, NativeAsset asset, AdRenderContext renderContext) {
            view.setVisibility(View.VISIBLE);
        }

        /** Readies a view for reuse; true when it may be reused. */
        public boolean unbindView(View view) {
            view.setOnClickListener(null);
            return true;
        }
    }
}
