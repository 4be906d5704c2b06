/*
 * Resolves a feed's icon to either a built-in drawable resource id or a decoded bitmap, and
 * returns it as a Pair with only one side set. All lookups use two maps that are guarded by the
 * instance lock. iconIds holds keys that have settled on a built-in icon, so repeat calls return
 * at once. bitmapCache holds CachedIconDrawable entries keyed by feed id and source, and
 * getFeedIcon also keys them by file path. getFeedIcon and getItemIcon fill both maps, setIconView
 * only reads them, and invalidate loads a feed's file and drops its resource id so the bitmap wins
 * next time.
 */
package com.welnorex.android.acast.common.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.SoftCache;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches feed icons, either as decoded bitmaps or as drawable resource ids.
 */
public class IconCache {

    /**
     * EMPTY is a shared sentinel compared by identity; it stands for an icon file that failed to
     * decode, as distinct from a key never looked up.
     */
    private static final String             TAG         = IconCache.class.getSimpleName();

    // marks a cache entry whose icon file could not be decoded
    public static final CachedIconDrawable  EMPTY       = new CachedIconDrawable(null);

    public static final IconCache           INSTANCE    = new IconCache();

    private final SoftCache                 bitmapCache = new SoftCache(90);

    // cache key to drawable resource id, for feeds shown with a built-in icon
    private final LinkedHashMap             iconIds     = new LinkedHashMap();

    /**
     * Private, so INSTANCE is the only cache and every caller shares the same two maps.
     */
    private IconCache() {
    }

    /**
     * Decoded bitmaps are immutable, so the source is copied into a mutable ARGB_4444 bitmap
     * before the badge is drawn at (2,2) in its top-left corner; the bitmap passed in is left
     * untouched.
     */
    private static Bitmap overlayBadge(Bitmap bitmap, int stripResId, Resources resources) {
        Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        Canvas canvas = new Canvas(mutable);
        Bitmap badge = BitmapLoader.loadBitmap(resources, stripResId);
        canvas.drawBitmap(badge, 2, 2, null);
        return mutable;
    }

    /**
     * Built by HttpUtils.concat from the id, a comma and the source, so a feed with a null source
     * and the same feed with a source get separate entries.
     */
    private static String cacheKey(long fid, String source) {
        return HttpUtils.concat(fid, ',', source);
    }

    /**
     * Checks iconIds first, then bitmapCache, and only reads the store on a miss. With a non-empty
     * source, the stored iconpath decides: empty, "noicon" or undecodable fall back to the generic
     * logo, otherwise the bitmap is badged. Without a source, the feed's icon path is decoded, or
     * the title is tested for "acast". A feed id of -1 gets the podcast icon and caches nothing.
     */
    public final synchronized Pair getFeedIcon(long fid, String source, FeedStore store, Resources resources) {
        if (fid == -1) {
            return new Pair(R.drawable.podcast, null);
        }
        String key = cacheKey(fid, source);
        
        Integer id = (Integer) iconIds.get(key);
        if (id != null) {
            return new Pair(id, null);
        }
        CachedIconDrawable drawable = (CachedIconDrawable) bitmapCache.get(key);
        if (drawable == null) {
            if (!HttpUtils.isNullOrEmpty(source)) {
                String path = store.getGoogleReaderValue(fid, source, "iconpath");
                if (HttpUtils.isNullOrEmpty(path)) {
                    // google reader and not fetched yet, display generic
                    iconIds.put(key, R.drawable.googlereaderlogo);
                    return new Pair(R.drawable.googlereaderlogo, null);
                } else if ("noicon".equalsIgnoreCase(path)) {
                    // google reader and fetched and no icon, display generic
                    iconIds.put(key, R.drawable.googlereaderlogo);
                    return new Pair(R.drawable.googlereaderlogo, null);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Logger.warn(TAG, "GR failed decoding bitmap: " + path);
                        iconIds.put(key, R.drawable.googlereaderlogo);
                        return new Pair(R.drawable.googlereaderlogo, null);
                    }
                    bitmap = overlayBadge(bitmap, R.drawable.small_googlereaderlogo, resources);
                    drawable = new CachedIconDrawable(bitmap);
                    bitmapCache.put(key, drawable);
                }
            } else {
                String path = store.getFeedValue(fid, "icon");
                if (path != null) {
                    // Looking up by path first lets feeds that share one icon file share one
                    // decoded bitmap; a cached EMPTY is reused here rather than decoded again.
                    drawable = (CachedIconDrawable) bitmapCache.get(path);
                    if (drawable == null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap == null) {
                            drawable = EMPTY;
                        } else {
                            drawable = new CachedIconDrawable(bitmap);
                        }
                    }
                    // A failed decode is stored as EMPTY under both path and key, and the check
                    // below then also records the podcast id for the key.
                    bitmapCache.put(path, drawable);
                    bitmapCache.put(key, drawable);
                } else {
                    // try to guess based on title
                    String title = store.getFeedValue(fid, "title");
                    if (title != null && (title.toLowerCase().contains("acast"))) {
                        iconIds.put(key, R.drawable.icon);
                        return new Pair(R.drawable.icon, null);
                    }
                }
            }
        }
        // drawable is still null here only when there is no source, no icon path, and a title
        // without "acast".
        if (drawable == null || drawable == EMPTY) {
            // if stored feed is invalid, give it a generic icon
            iconIds.put(key, R.drawable.podcast);
            return new Pair(R.drawable.podcast, null);
        }
        return new Pair(null, drawable.getBitmap());
    }

    /**
     * Checks run in a fixed order. Type 3 with a missing file gets the directory icon, and types 2
     * and 4 with a missing file get the logo. Then the "acast" and "dilbert" title tests run, then
     * a null path gets the podcast icon. Only after that is the file decoded and badged by type,
     * so a matching title always beats the feed's own file.
     */
    public final synchronized Pair getItemIcon(Feed feed, Resources resources) {
        if (feed == null) {
            return new Pair(R.drawable.podcast, null);
        }
        int type = feed.type;
        String title = feed.getTitle();
        String path = feed.icon;
        // Only type 4 keys carry the uri, the same rule invalidate uses, so both methods hit the
        // same entries.
        String source = type == 4 ? feed.uri : null;
        String key = cacheKey(feed.id, source);

        Integer id = (Integer) iconIds.get(key);
        if (id != null) {
            return new Pair(id, null);
        }

        if (type == 3 && (HttpUtils.isNullOrEmpty(path) || !new File(path).exists())) {
            iconIds.put(key, R.drawable.directory);
            return new Pair(R.drawable.directory, null);
        }
        if ((type == 2 || type == 4)
                && (HttpUtils.isNullOrEmpty(path) || !new File(path).exists())) {
            iconIds.put(key, R.drawable.googlereaderlogo);
            return new Pair(R.drawable.googlereaderlogo, null);
        }
        if (title != null && (title.toLowerCase().contains("acast"))) {
            iconIds.put(key, R.drawable.icon);
            return new Pair(R.drawable.icon, null);
        }
        if (title != null && (title.toLowerCase().contains("dilbert"))) {
            iconIds.put(key, R.drawable.dilbert);
            return new Pair(R.drawable.dilbert, null);
        }
        if (path == null) {
            iconIds.put(key, R.drawable.podcast);
            return new Pair(R.drawable.podcast, null);
        }
        CachedIconDrawable icon = (CachedIconDrawable) bitmapCache.get(key);
        // EMPTY is never put in iconIds here, so every call retries the decode, and a file that
        // becomes readable later replaces the sentinel.
        if (icon == null || icon == EMPTY) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                icon = EMPTY;
            } else {
                // Type 2 bitmaps are cached without a badge; types 4, 3 and 1 each get their own
                // small overlay.
                if (feed.type == 4) {
                    bitmap = overlayBadge(bitmap, R.drawable.small_googlereaderlogo, resources);
                } else if (feed.type == 3) {
                    bitmap = overlayBadge(bitmap, R.drawable.small_directory, resources);
                } else if (feed.type == 1) {
                    bitmap = overlayBadge(bitmap, R.drawable.small_partly, resources);
                }
                icon = new CachedIconDrawable(bitmap);
            }
            bitmapCache.put(key, icon);
        }
        // A failed decode shows the podcast icon for this call only, with the key left unresolved
        // in iconIds.
        return icon == EMPTY ? new Pair(R.drawable.podcast, null) : new Pair(null, icon.getBitmap());
    }

    /**
     * clears the callbacks of all cached drawables
     */
    public final void releaseCallbacks() {
        // Each cached value is visited, including entries shared by path and key, which are simply
        // cleared twice.
        for (CachedIconDrawable icon : (List<CachedIconDrawable>) bitmapCache.getValues()) {
            if (icon != null) {
                icon.setCallback(null);
            }
        }
    }

    public final void setCapacity(int size) {
        bitmapCache.setCapacity(size);
    }

    /**
     * loads the feed's icon into the cache unless a usable one is cached, and
     * drops the feed's resource id
     */
    public final synchronized void invalidate(Feed feed) {
        // Feeds with no id or no icon path leave both maps unchanged.
        if (feed == null || feed.id == -1 || feed.icon == null) {
            return;
        }

        String source = feed.type == 4 ? feed.uri : null;
        String key = cacheKey(feed.id, source);

        CachedIconDrawable icon = (CachedIconDrawable) bitmapCache.get(key);
        // A usable bitmap is already cached, so only the resource id is dropped to stop lookups
        // short-circuiting to the built-in icon.
        if (icon != null && icon != EMPTY) {
            iconIds.remove(key);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(feed.icon);
        // When decoding fails, both maps keep their entries, so any resource id stays in force.
        if (bitmap != null) {
            icon = new CachedIconDrawable(bitmap);
            bitmapCache.put(key, icon);
            iconIds.remove(key);
        }
    }

    /**
     * Never decodes or reads the store. It returns false when it had to show a generic icon
     * because neither map held a usable entry, and true for the -1 id, a known resource id or a
     * cached bitmap.
     */
    public final synchronized boolean setIconView(long fid, String source, ImageView imageView) {
        if (fid == -1) {
            imageView.setImageResource(R.drawable.podcast);
            return true;
        }
        String key = cacheKey(fid, source);

        Integer id = (Integer) iconIds.get(key);
        if (id != null) {
            imageView.setImageResource(id);
            return true;
        }
        // will either be bitmap or icon, defaulting to icon
        CachedIconDrawable drawable = (CachedIconDrawable) bitmapCache.get(key);
        // Non-empty sources fall back to the logo, all others to the podcast icon, and nothing is
        // written to the maps.
        if (drawable == null || drawable == EMPTY) {
            if (!HttpUtils.isNullOrEmpty(source)) {
                imageView.setImageResource(R.drawable.googlereaderlogo);
            } else {
                imageView.setImageResource(R.drawable.podcast);
            }
            return false;
        }
        imageView.setImageBitmap(drawable.getBitmap());
        return true;
    }

} // class
