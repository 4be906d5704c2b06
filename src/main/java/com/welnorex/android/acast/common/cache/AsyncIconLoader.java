/*
 * Background task that loads one icon through AcastUtils.loadImage, stores the result in the
 * ImageLoader's cache and posts an IconResultSetter to the UI thread to show it.
 */
package com.welnorex.android.acast.common.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;

final class AsyncIconLoader
    implements Runnable
{

    private ImageLoader cache;
    private String key;
    private boolean feedIcon;
    private Activity activity;
    /**
     * Read by IconResultSetter on the UI thread, hence package-visible.
     */
    final ImageView view;
    final int placeholderId;

    AsyncIconLoader(final ImageLoader cache_, final String key_, final Activity act_, final ImageView imgView_)
    {
        this.cache = cache_;
        this.key = key_;
        this.feedIcon = false;
        this.activity = act_;
        this.view = imgView_;
        this.placeholderId = R.drawable.podcast;
    }

    @Override
    public final void run()
    {
        // feedIcon is false for every loader built by this constructor.
        Bitmap bitmap = AcastUtils.loadImage(this.key, this.feedIcon);

        CachedIconDrawable icon = null;
        if (bitmap != null)
        {
            icon = new CachedIconDrawable(bitmap);
        }
        else
        {
            // A failed load caches the shared EMPTY marker, so later requests for this key show
            // the placeholder without loading again.
            icon = IconCache.EMPTY;
        }

        /* Cache it. */
        this.cache.cache.put(this.key, icon);

        this.activity.runOnUiThread(new IconResultSetter(this, icon));
    }
}
