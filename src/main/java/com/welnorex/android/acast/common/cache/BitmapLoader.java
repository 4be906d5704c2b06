/*
 * Chooses once, at class load, how drawable resources are decoded: a plain decode below Android
 * DONUT, otherwise one with density scaling turned off. loadBitmap delegates to that choice.
 */
package com.welnorex.android.acast.common.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;

public abstract class BitmapLoader
{
    abstract Bitmap decode(final Resources resources, final int resId);

    private static BitmapLoader instance;
    static
    {
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT)
        {
            instance = new DefaultBitmapLoader();
        }
        else 
        {
            instance = new UnscaledBitmapLoader();
        }
    }

    public static Bitmap loadBitmap(final Resources resources, final int resId)
    {
        return instance.decode(resources, resId);
    }
}
