/*
 * Exercises Yahoo's AdWebViewClient against an AdWebView whose listener records errors and clicks.
 * A load error is reported as an AdError. A link tapped in the ad view starts an outside activity
 * and counts as a click. A plain WebView is left alone. A renderer crash removes the ad view from
 * its parent.
 */
package com.yahoo.ads.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.yahoo.ads.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewClientTest {

    /** The ad web view's client reports load errors, opens tapped links outside as clicks, and drops a crashed view. */
    @Test
    public void errorsClicksAndCrashedRenderer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        AdWebView view = new AdWebView(activity, new AdWebView.AdWebViewListener() {
            public void onError(AdError error) {
                heard.add(error.toString());
            }

            public void onClicked(AdWebView clicked) {
                heard.add("clicked");
            }
        });
        AdWebViewClient client = new AdWebViewClient();
        // Code -2, the description and the URL are folded into the AdError's description text. The
        // AdError's own errorCode is -1, as the expected string shows.
        client.onReceivedError(view, -2, "host lookup", "https://ads.example/x");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://ads.example/landing"));
        assertEquals("https://ads.example/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        // A plain WebView is not an AdWebView, so false is returned and no click is reported.
        // heard ends with only two entries.
        assertFalse(client.shouldOverrideUrlLoading(new WebView(activity), "https://ads.example/other"));
        assertEquals(List.of("AdError{who=AdWebViewClient, description=WebView error code: -2, description: host lookup,"
                + " failing url: https://ads.example/x, errorCode=-1}", "clicked"), heard);

        // The view is given a parent first, so the null parent check afterwards shows that
        // onRenderProcessGone removed it. A null detail is accepted, and true reports the crash as
        // handled.
        new FrameLayout(activity).addView(view);
        assertTrue(client.onRenderProcessGone(view, null));
        assertNull(view.getParent());
    }
}
