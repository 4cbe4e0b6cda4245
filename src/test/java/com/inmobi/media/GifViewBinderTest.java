/*
 * Checks InMobi's GIF view binder under Robolectric. createView returns a GifView built on the
 * application context rather than the activity. bindView makes a hidden view visible. unbindView
 * returns true for a GifView and false for a plain View.
 */
package com.inmobi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifViewBinderTest {

    /** InMobi's native renderer makes a GIF view, binds an asset to it and recycles only GIF views. */
    @Test
    public void gifViewsAreMadeBoundAndRecycled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifViewBinder binder = new GifViewBinder(new NativeViewFactory());
        View view = binder.createView(activity);
        assertTrue(view instanceof GifView);
        assertSame(activity.getApplicationContext(), view.getContext());

        // The view is hidden first, so the VISIBLE check shows that bindView changed it.
        view.setVisibility(View.GONE);
        binder.bindView(view, new NativeAsset(), new AdRenderContext());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(binder.unbindView(view));
        assertFalse(binder.unbindView(new View(activity)));
    }
}
