/*
 * Feeds a list view with episode rows, each showing a status icon, title, author, relative
 * publication date and optional duration in minutes, plus a feed icon when showFeedIcon is set. A
 * new episode list is staged with setPendingItems and only becomes visible when applyPendingItems
 * swaps it into items and notifies the list. loadDownloadQueue and loadPlayState copy the download
 * queue, the play queue and the playing episode id from MainService. finalizeView reads those to
 * choose each row's status icon, so they should be loaded before the rows are drawn.
 */
package com.welnorex.android.acast.list;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.model.DownloadItem;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.ItemLookup;
import com.welnorex.feed.util.Pair;
import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.common.cache.StatusIconFactory;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.services.main.MainService;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ItemListAdapter extends BaseAdapter {
  private static final String TAG = ItemListAdapter.class.getSimpleName();

  private LayoutInflater inflater;
  private String logTag;
  private FeedStore database;
  private Resources resources;
  /**
   * Download entries matched against each row to pick its status icon; public so callers can read
   * or replace it.
   */
  public List<DownloadItem> downloadQueue;
  /**
   * Episodes resolved from the service's queue of ids by loadPlayState.
   */
  public List<Episode> playlistItems; // eps in the play queue
  /**
   * The list the rows are drawn from; null until a list is applied, and getCount then reports 0.
   */
  public List<Episode> items = null;
  /**
   * Subtracted from positions above 0 in getItem only, so that getItem can be called with list
   * positions that include headers.
   */
  public int headerOffset;

  /**
   * Staged list waiting for applyPendingItems; null means nothing new to apply.
   */
  private List<Episode> pendingItems;
  private boolean showFeedIcon;

  /**
   * Id of the episode being played, or -1 when nothing is playing.
   */
  private long playingId = -1;
  private Random random = new Random();

  /**
   * Maps a sort code to the sort expression for episode queries, for example 2 gives
   * "feed_id,pubdate" (by feed, then date) and 7 gives "RANDOM()"; codes outside 0 to 7 give null.
   */
  public static String getSortOrder(int sort) {
    //@formatter:off
          return sort == 0 ? "pubdate"
            : sort == 1 ? "title"  // episode title
            : sort == 4 ? "category"
            : sort == 2 ? "feed_id,pubdate"
            : sort == 3 ? "size"
            : sort == 5 ? "downloadeddate" // download completed date
            : sort == 6 ? "duration"
            : sort == 7 ? "RANDOM()" // shuffle
            : null;
    //@formatter:on
  }

  @Override
  public final Episode getItem(int position) {
    int pos = position;
    // Position 0 is never shifted; with headerOffset 1, position 3 reads items index 2.
    if (pos > 0) {
      pos = pos - headerOffset;
    }
    // Past the end of items, or with no items, the result is null.
    return items != null && pos < items.size() ? items.get(pos) : null;
  }

  public final void shuffle() {
    // Reorders items in place with this adapter's Random; it does not call notifyDataSetChanged
    // itself.
    AcastUtils.shuffleItems(items, random);
  }

  public ItemListAdapter(String tag, Resources resources, LayoutInflater inflater,
      FeedStore database, boolean showFeedIcon) {
    // For example tag "Feeds" gives the log tag "Feeds/ItemListAdapter".
    this.logTag = tag + "/" + TAG;
    items = null;
    this.database = database;
    this.inflater = inflater;
    this.resources = resources;
    this.showFeedIcon = showFeedIcon;
  }

  public final void setPendingItems(List<Episode> pending) {
    pendingItems = pending;
  }

  /**
   * A null service keeps the previous downloadQueue. Returns true only when that list is non-empty.
   */
  public final boolean loadDownloadQueue(MainService service) {
    if (service != null) {
      downloadQueue = service.getDownloadQueue();
    }
    return downloadQueue != null && downloadQueue.size() > 0;
  }

  public final void applyPendingItems() {
    // A null pending list leaves the current items, but the list is still told to redraw.
    if (pendingItems != null) {
      items = pendingItems;
      pendingItems = null;
    }
    notifyDataSetChanged();
  }

  public final boolean loadPlayState(MainService service) {
    // A null service keeps the previous play state; otherwise the playing id is read and the
    // queue's ids are turned into episodes through the database.
    if (service != null) {
      playingId = service.getCurrentItemId();
      List<Long> queue = service.getQueue();
      playlistItems = database.getFeedItems(queue.toArray(new Long[0]));
    }
    return playlistItems != null && playlistItems.size() > 0;
  }

  public final void reset() {
    playingId = -1;
    // Empty lists instead of null let later lookups and getCount run without null checks turning
    // up nothing.
    pendingItems = Collections.emptyList();
    items = Collections.emptyList();
    downloadQueue = Collections.emptyList();
    playlistItems = Collections.emptyList();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    // Indexes items by the raw position, as getView does: a list's header wrapper has already
    // taken its headers off the position.
    Episode item = items != null && position < items.size() ? items.get(position) : null;
    return item != null ? item.episodeId : -1;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    View row = null;
    ViewHolder holder = null;
    // A fresh row gets a ViewHolder stored as its tag, so recycled rows skip the findViewById
    // calls; the layout chosen here depends on showFeedIcon.
    if (view == null) {
      holder = new ViewHolder();
      if (showFeedIcon) {
        row = inflater.inflate(R.layout.detailfeeditemfeedicon_row, null);
        holder.feedIcon = (ImageView) row.findViewById(R.id.feedicon);
      } else {
        row = inflater.inflate(R.layout.detailfeeditem_row, null);
      }
      holder.statusIcon = (ImageView) row.findViewById(R.id.statusicon);
      holder.title = (TextView) row.findViewById(R.id.title);
      holder.author = (TextView) row.findViewById(R.id.author);
      holder.pubDate = (TextView) row.findViewById(R.id.pubdate);
      row.setTag(holder);
    } else {
      row = view;
      holder = (ViewHolder) row.getTag();
    }

    String msg = null;

    // On missing data the row is returned unfilled after logging, so it may still show a recycled
    // row's old text.
    if (items == null) {
      msg = "items is null";
      Logger.error(logTag, msg);
      return row;
    }

    int size = items.size();
    if (size == 0 || position >= size) {
      msg = "items.size is 0 or position >= size,  pos=" + position + " size=" + size;
      Logger.error(logTag, msg);
      return row;
    }

    Episode item = items.get(position);
    if (item == null) {
      msg = "returned item is null for pos=" + position + " size=" + size;
      Logger.error(logTag, msg);
      return row;
    }

    if (showFeedIcon) {
      // A cache hit sets the icon directly; on a miss the icon is fetched with the database and
      // resources and applied from the returned pair.
      boolean found = IconCache.INSTANCE.setIconView(item.feedId, item.source, holder.feedIcon);
      if (!found) {
        Pair feedImage =
            IconCache.INSTANCE.getFeedIcon(item.feedId, item.source, database, resources);
        AcastUtils.setImageFromHolder(holder.feedIcon, feedImage);
      }
    }

    finalizeView(item, row, holder);

    return row;
  }

  @SuppressWarnings({"boxing"})
  private void finalizeView(Episode item, View row, ViewHolder holder) {
    // item status icon
    DownloadItem downloadItem = ItemLookup.findItemById(item, downloadQueue);
    Episode playlistItem = EpisodeUtils.findById(playlistItems, item.episodeId);
    boolean inPlaylist = playlistItem != null;
    // True only when the episode is in the play queue and its id equals playingId; -1 never
    // matches a row.
    boolean playing =
        !(playlistItem == null || playingId == -1 || playlistItem.episodeId != playingId);
    StatusIconFactory.instance.setStatusIcon(resources, item, downloadItem, inPlaylist, playing,
        holder.statusIcon);

    // title
    holder.title.setText(item.title);
    holder.author.setText(item.author);

    String text = HttpUtils.formatRelativeTime(item.pubDate);
    // duration is in milliseconds, shown in minutes
    if (item.duration > 0) {
      // For example a duration of 5,400,000 ms adds ", 90" and the minlong string to the relative
      // date.
      text =
          text + HttpUtils.concat(new Object[] {", ", item.duration / 60000,
              resources.getString(R.string.minlong)});
    }
    holder.pubDate.setText(text);
  }
}
