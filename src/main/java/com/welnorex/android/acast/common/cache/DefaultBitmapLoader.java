/*
 * Decodes a resource with BitmapFactory and no options; BitmapLoader uses it only below Android
 * DONUT.
 */
package com.welnorex.android.acast.common.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class DefaultBitmapLoader
    extends BitmapLoader
{

    @Override
    Bitmap decode(final Resources resources, final int resId)
    {
        return BitmapFactory.decodeResource(resources, resId, null);
    }
}
