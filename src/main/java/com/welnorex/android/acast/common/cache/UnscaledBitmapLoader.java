/*
 * Decodes a resource with inScaled turned off, so BitmapFactory returns it at its stored pixel
 * size without density scaling; BitmapLoader chooses it from DONUT onward.
 */
package com.welnorex.android.acast.common.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class UnscaledBitmapLoader
    extends BitmapLoader
{

    @Override
    Bitmap decode(final Resources resources, final int resId)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
