/* Stand-in for the InMobi SDK (com.inmobi.media): only the members this project calls. Not the real SDK. */
package com.inmobi.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/** A view that plays a GIF. */
public class GifView extends View {
    private Movie gif;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImpl(Movie gif) {
        this.gif = gif;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gif != null) {
            int duration = gif.duration();
            gif.setTime(duration > 0 ? (int) (SystemClock.uptimeMillis() % duration) : 0);
            gif.draw(canvas, 0, 0);
            invalidate();
        }
    }
}
