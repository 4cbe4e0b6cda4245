/*
 * Supplies GIF views for native ads: it creates a GifView, binds an asset after the generic
 * binding, and clears the GIF before the generic unbind.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

final class GifViewBinder extends NativeViewFactory.ViewBinder {
    final NativeViewFactory nativeViewFactory;

    GifViewBinder(NativeViewFactory nativeViewFactory) {
        // ViewBinder is an inner class of NativeViewFactory, so its constructor needs the factory
        // instance passed this way.
        nativeViewFactory.super();
        this.nativeViewFactory = nativeViewFactory;
    }

    @Override // com.inmobi.media.NativeViewFactory.ViewBinder
    protected final View createView(@NonNull Context context) {
        return new GifView(context.getApplicationContext());
    }

    @Override // com.inmobi.media.NativeViewFactory.ViewBinder
    protected final void bindView(@NonNull View view, @NonNull NativeAsset asset, @NonNull AdRenderContext renderContext) {
        super.bindView(view, asset, renderContext);
        // The cast assumes the view came from createView; other view types throw
        // ClassCastException.
        NativeViewFactory.bindGifView((GifView) view, asset);
    }

    @Override // com.inmobi.media.NativeViewFactory.ViewBinder
    public final boolean unbindView(@NonNull View view) {
        // Non-GIF views are rejected without reaching the parent's unbind.
        if (!(view instanceof GifView)) {
            return false;
        }
        // Release the GIF before handing the view back
        ((GifView) view).setGifImpl(null);
        return super.unbindView(view);
    }
}
