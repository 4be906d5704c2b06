/*
 * Shows the podcast placeholder drawable in a view; ImageLoader posts it to the UI thread before
 * an uncached icon starts loading.
 */
package com.welnorex.android.acast.common.cache;

import android.widget.ImageView;

import com.welnorex.android.acast.R;

final class PlaceholderSetter
    implements Runnable
{

    private ImageLoader cache;
    private ImageView view;
    private int placeholderId;

    PlaceholderSetter(final ImageLoader cache_, final ImageView view_)
    {
        this.cache = cache_;
        this.view = view_;
        this.placeholderId = R.drawable.podcast;
    }

    @Override
    public final void run()
    {
        this.view.setImageResource(this.placeholderId);
    }
}
