/*
 * Runs on the UI thread to show an icon already found in the cache, or the podcast placeholder
 * when the cached entry is the EMPTY marker.
 */
package com.welnorex.android.acast.common.cache;

import android.widget.ImageView;

import com.welnorex.android.acast.R;

final class IconApplier
    implements Runnable
{

    private ImageLoader cache;
    private CachedIconDrawable icon;
    private ImageView view;
    private int placeholderId;

    IconApplier(final ImageLoader cache_, final CachedIconDrawable icon_, final ImageView imgView_)
    {
        this.cache = cache_;
        this.icon = icon_;
        this.view = imgView_;
        this.placeholderId = R.drawable.podcast;
    }

    @Override
    public final void run()
    {
        // Compared by identity: only the shared EMPTY instance marks a failed load.
        if (this.icon == IconCache.EMPTY)
        {
            this.view.setImageResource(this.placeholderId);
        }
        else
        {
            this.view.setImageBitmap(this.icon.getBitmap());
        }
    }
}
