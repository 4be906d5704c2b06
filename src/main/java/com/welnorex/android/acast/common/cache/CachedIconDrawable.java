/*
 * Minimal Drawable wrapping one bitmap, used as the value type in the icon caches; it reports the
 * bitmap's size as both its intrinsic and its minimum size.
 */
package com.welnorex.android.acast.common.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class CachedIconDrawable extends Drawable {

    private final Bitmap bitmap;

    public CachedIconDrawable(final Bitmap bitmap_)
    {
        this.bitmap = bitmap_;
    }

    public final Bitmap getBitmap()
    {
        return bitmap;
    }

    /* Drawable */
    @Override
    public final void draw(final Canvas canvas_)
    {
        // Draws at the canvas origin without scaling to the drawable's bounds.
        canvas_.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
    }

    @Override
    public final int getIntrinsicHeight()
    {
        return bitmap.getHeight();
    }

    @Override
    public final int getIntrinsicWidth()
    {
        return bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight()
    {
        return bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth()
    {
        return bitmap.getWidth();
    }

    /**
     * Always reports translucent, without inspecting the bitmap's pixels.
     */
    @Override
    public final int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter requests have no effect on drawing.
     */
    @Override
    public final void setAlpha(int alpha_)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter cf_)
    {
    }

}
