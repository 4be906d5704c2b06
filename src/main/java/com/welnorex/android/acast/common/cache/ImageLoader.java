package com.welnorex.android.acast.common.cache;

import android.app.Activity;
import android.widget.ImageView;

import com.welnorex.android.acast.common.Worker;
import com.welnorex.podcast.SoftCache;

/**
 * Puts remote icons into ImageViews, caching results by URI in a soft cache of 90 entries. Failed
 * loads are cached too.
 */
public final class ImageLoader
{

    /* Cache of loaded icons. */
    final SoftCache cache = new SoftCache(90);

    /** Shows the image from the cache, or loads it directly or on the worker if given. */
    public final void load(final String imageUri_, final ImageView view_, final Worker worker_, Activity act_)
    {
        // A cached failure (IconCache.EMPTY) is not retried; it shows the placeholder instead.
        CachedIconDrawable cached = (CachedIconDrawable) cache.get(imageUri_);
        if (cached == null)
        {
            /* Show placeholder while loading */
            act_.runOnUiThread(new PlaceholderSetter(this, view_));
            /* Not in cache, load and decode */
            Runnable operation = new AsyncIconLoader(this, imageUri_, act_, view_);

            // Without a worker, the download and decode block the calling thread. With one, the
            // placeholder stays visible until the worker finishes.
            if (worker_ == null)
            {
                /* Run on the calling thread. */
                operation.run();
            }
            else
            {
                /* Run on the worker. */
                worker_.post(operation);
            }
        }
        else
        {
            /* It's in the cache. */
            act_.runOnUiThread(new IconApplier(this, cached, view_));
        }
    }
}
