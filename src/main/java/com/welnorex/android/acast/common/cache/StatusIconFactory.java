/*
 * Builds the status icon shown for an episode by layering resource bitmaps onto an 86×86 canvas.
 * It starts with a base picture for text, audio, video or YouTube content, then adds badges for
 * completed, downloaded, partial, bookmarked, playing or queued, and downloading. Each finished
 * layering is cached under a key made from the same inputs, so any given combination is drawn
 * once. Download progress is not part of the key; it is painted onto a mutable copy of the cached
 * bitmap on every call, which leaves the cached image unchanged.
 */
package com.welnorex.android.acast.common.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.welnorex.android.acast.R;
import com.welnorex.feed.model.DownloadItem;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.SoftCache;

import java.util.Iterator;
import java.util.List;

public final class StatusIconFactory
{

    public static final StatusIconFactory instance = new StatusIconFactory();

    /* Icon cache. */
    private final SoftCache iconCache = new SoftCache(90);

    private StatusIconFactory()
    {
    };

    /**
     * Detaches every cached drawable from its callback, skipping null entries; the cache entries
     * themselves are kept.
     */
    public final void releaseDrawables()
    {
        List values = this.iconCache.getValues();
        for (Iterator iter = values.iterator(); iter.hasNext();)
        {
            CachedIconDrawable draw = (CachedIconDrawable) iter.next();
            if (draw != null)
            {
                /* Detach the drawable from its callback. */
                draw.setCallback(null);
            }
        }
    }

    /**
     * entry_ must be non-null, since its mediaUri is read first; a null pendingEntry_ means no
     * download in progress.
     */
    public final void setStatusIcon(final Resources res_, final Episode entry_, final DownloadItem pendingEntry_,
            final boolean inQueue_, boolean isPlaying_, final ImageView sicon_)
    {
        final int MAX_WIDTH = 86;
        final int MAX_HEIGHT = 86;

        // Base type codes used in the key and in the drawing below: 1 text, 0 audio, 2 video, 3
        // YouTube. With no mediaUri the episode stays type 1.
        int type = 1;
        /* Use text icon as default. */

        if (entry_.mediaUri != null)
        {

            // Video is checked before YouTube, so a URL that both tests accept is drawn as video.
            if (HttpUtils.isVideoFile(entry_.mediaUri, entry_.mediaType))
            {
                type = 2;
            }
            else if (HttpUtils.isYouTubeUrl(entry_.mediaUri, entry_.mediaType))
            {
                type = 3;
            }
            else
            {
                type = 0;
                /* Everything else is audio file. */
            }
        }

        // Every input that changes the layered image is in the key; download progress is left out
        // because it is painted separately below.
        String key = HttpUtils.concat(Integer.valueOf(type), Boolean.valueOf(entry_.downloaded), Boolean.valueOf(entry_.bookmarkPosition > 0), 
                                                          Boolean.valueOf(entry_.completed), Boolean.valueOf(entry_.partial),
                                                          Boolean.valueOf(inQueue_), Boolean.valueOf(pendingEntry_ != null), 
                                                          Boolean.valueOf(isPlaying_));

        CachedIconDrawable icon = (CachedIconDrawable) iconCache.get(key);

        if (icon == null)
        {
            Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(bitmap);

            if (type == 1)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_text), 0, 0, null);
            }
            else if (type == 0)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_audio), 0, 0, null);
            }
            else if (type == 2)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_video), 0, 0, null);
            }
            else if (type == 3)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_youtube), 0, 0, null);
            }

            // Badges are drawn in this order at fixed offsets, so a later one covers an earlier
            // one where they overlap.
            if (entry_.completed)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_completed), 18, 25, null);
            }
            if (entry_.downloaded)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_downloaded), 58, 2, null);
            }
            if (entry_.partial)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_partly), 58, 58, null);
            }
            if (entry_.bookmarkPosition > 0)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_bookmark), 0, 58, null);
            }

            // Playing and queued share one spot; playing takes precedence.
            if (isPlaying_)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_playing), 0, 3, null);
            }
            else if (inQueue_)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_queued), 0, 3, null);
            }

            if (pendingEntry_ != null)
            {
                canvas.drawBitmap(BitmapLoader.loadBitmap(res_, R.drawable.status_downloadingbg), 0, 66, null);
            }

            icon = new CachedIconDrawable(bitmap);

            iconCache.put(key, icon);
        }

        /* Show download progress, which causes icon modification. */
        if (pendingEntry_ != null)
        {
            // A contentLength below 3 is treated as an unknown size: an alternating indeterminate
            // frame is shown once progress reaches 3, and below that the plain cached icon is
            // shown.
            if (pendingEntry_.contentLength < 3)
            {
                if (pendingEntry_.progress >= 3)
                {
                    // Copied as mutable so the overlay never alters the cached bitmap that later
                    // calls share.
                    Bitmap newBitmap = icon.getBitmap().copy(Bitmap.Config.ARGB_4444, true);
                    Canvas canvas = new Canvas(newBitmap);
                    // Switches frame every 10 units of progress: progress 25 gives 2, which is
                    // even, so frame 1; progress 37 gives 3, which is odd, so frame 2.
                    boolean even = ((int) pendingEntry_.progress / 10) % 2 == 0;

                    if (even)
                    {
                        canvas.drawBitmap(BitmapLoader.loadBitmap(res_,
                                R.drawable.status_downloadingindeterminate1), 4, 70, null);
                    }
                    else
                    {
                        canvas.drawBitmap(BitmapLoader.loadBitmap(res_,
                                R.drawable.status_downloadingindeterminate2), 4, 70, null);
                    }

                    sicon_.setImageBitmap(newBitmap);
                    return;
                }
            }
            else
            {
                if (pendingEntry_.progress > 0)
                {
                    /* Known progress. */
                    Bitmap newBitmap = icon.getBitmap().copy(Bitmap.Config.ARGB_4444, true);
                    Canvas canvas = new Canvas(newBitmap);
                    // Maps progress onto x from 4 to 82: progress 50 of 100 gives 4 + 0.5 × 78 =
                    // 43, so the bar covers x 4 to 43 between y 70 and 82.
                    int p = 4 + (int) (((float) pendingEntry_.progress / (float) pendingEntry_.contentLength) * 78);
                    Paint barPaint = new Paint();
                    barPaint.setColor(Color.GREEN);
                    canvas.drawRect(4, 70, p, 82, barPaint);
                    sicon_.setImageBitmap(newBitmap);
                    return;
                }
            }
        }

        // Reached when there is no download, or when no progress has been made yet.
        sicon_.setImageBitmap(icon.getBitmap());
    }
}
