/*
 * Stores podcast feeds, their episodes, per-source rows for feeds of type 2, and key/value
 * settings in SQLite. It also reconciles stored episodes with freshly fetched lists and with media
 * files found on disk. A caller constructs a store, calls openDatabase before any other instance
 * method, and calls closeDatabase when done. Writes go through the insert, update and delete
 * helpers, and reads map cursor rows to Feed, Episode, FeedSummary or ItemCounts through the
 * private read helpers. Every database call runs inside synchronized (FeedStore.class), a single
 * lock shared by all instances and by the static helpers, so stores for different accounts never
 * use SQLite at the same time.
 */
package com.welnorex.android.acast.db;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.constants.MediaConstants;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.feed.model.ItemCounts;
import com.welnorex.feed.model.PairFactory;
import com.welnorex.sql.SqlQueries;
import com.welnorex.podcast.GoogleReader;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.SoftCache;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Selection helpers such as idSelection, idsSelection, feedIdSelection, feedAndSource and
 * feedAndSourceClause are not declared here and are inherited from SqlQueries. Tables used are
 * feed2 for feeds, feeditem for episodes, googlereaderfeed for per-source rows and setting for
 * key/value pairs.
 */
public class FeedStore extends SqlQueries {
  static final String TAG = FeedStore.class.getSimpleName();
  /**
   * Created by openDatabase and closed by closeDatabase; it is null before the first open and
   * after a close.
   */
  private DatabaseHelper helper;
  /**
   * The handle every instance method queries. It is only assigned in openDatabase, so calling any
   * query or write before opening throws NullPointerException.
   */
  private SQLiteDatabase database;
  /**
   * Holds up to 100 setting values keyed by setting key. Only setSetting puts into it, so
   * getSetting and getSettings read the database for keys not written through this instance.
   */
  private final SoftCache cache = new SoftCache(100);
  /**
   * Only appears in the debug lines of openDatabase and closeDatabase.
   */
  private String accountName;

  public FeedStore(final String accountName) {
    this.accountName = accountName;
  }

  /**
   * Synchronized on this instance, not on FeedStore.class, so it orders open against close of this
   * store only. It returns this so construction and opening can be chained, and each call builds a
   * new helper without closing one made by an earlier call.
   */
  public final synchronized FeedStore openDatabase(Context context) {
    Logger.debug(TAG, "open: " + accountName);
    helper = new DatabaseHelper(context);
    database = helper.getWritableDatabase();
    return this;
  }

  /**
   * Releases resources and closes database.
   */
  public final synchronized void closeDatabase() {
    Logger.debug(TAG, "close: " + accountName);
    // Closing the helper closes the database it handed out; further queries on this store need
    // another openDatabase.
    helper.close();
    helper = null;
  }

  public final int getDatabaseVersion() {
    return database.getVersion();
  }

  /**
   * Children are deleted first: episodes, then per-source rows, then the feed row. Only the last
   * delete is checked, so if no feed row has this id an AcastException is thrown after the episode
   * and per-source rows for that id are already gone.
   */
  public final void removeFeed(final long feedId) throws AcastException {
    deleteFeedItemsOf(feedId);
    deleteGoogleReaderFeedsOf(feedId);

    synchronized (FeedStore.class) {
      final int removed = database.delete("feed2", "_id=" + feedId, null);
      if (0 == removed) {
        throw new AcastException("Could not remove feed");
      }
    }
  }

  public final long addFeedEntry(final Pair entry) throws AcastException {
    // entry.first must be a Feed and entry.second a List of Episode; any other types make the
    // casts throw ClassCastException.
    return addFeedWithProgress((Feed) entry.first, (List<Episode>) entry.second, null);
  }

  public final long addFeed(final Feed feed, final List<Episode> items) throws AcastException {
    return addFeedWithProgress(feed, items, null);
  }

  /**
   * The list is taken to be newest first: its first element supplies the feed's pubDate,
   * pubDateText and lastTitle before the feed row is written, so the order of items decides which
   * episode the feed row names. With pd null no progress is reported.
   */
  public final long addFeedWithProgress(final Feed feed, final List<Episode> items,
      final ProgressDialog pd) throws AcastException {

    // A null feed or a feed without title is rejected before anything is written.
    if (feed == null) {
      throw new AcastException("Feed is null!");
    } else if (feed.title == null) {
      throw new AcastException("Not supported feed " + feed.uri);
    }

    if (items != null && items.size() > 0) {
      feed.pubDate = items.get(0).pubDate;
      feed.pubDateText = items.get(0).pubDateText;
      feed.lastTitle = items.get(0).title;
    }

    // SQLiteDatabase.insert returns -1 on failure, which is turned into an AcastException.
    final long feedId = insertFeed(feed);

    if (feedId == -1) {
      Logger.info(TAG, "Could not insert feed: " + feed.uri);
      throw new AcastException("Could not insert feed: " + feed.uri);
    }

    if (items != null && items.size() > 0) {
      // The dialog is switched to a determinate bar sized to the item count and advanced once per
      // stored episode; with 40 items it runs 1 through 40.
      if (pd != null) {
        pd.setMax(items.size());
        pd.setIndeterminate(false);
      }

      int counter = 0;

      for (Episode mti : items) {
        // No transaction wraps the feed and its episodes, so if an episode insert fails the
        // AcastException is thrown while the feed row and the episodes inserted before it stay in
        // the database.
        final long itemId = insertFeedItem(feedId, mti);

        if (itemId == -1) {
          Logger.info(TAG, "Could not add feed item: " + (mti != null ? mti.title : mti));
          throw new AcastException("Could not add feed item!");
        } else {
          if (pd != null) {
            pd.setProgress(++counter);
          }
        }
      }
    }

    return feedId;
  }

  /**
   * Writes one per-source row for a feed of type 2, keyed by feed_id and source, and returns the
   * new row id or -1.
   */
  private long insertGoogleReaderFeed(final long feedId, final FeedSummary fs) {
    Logger.debug(TAG, "create GR feed: " + fs.source);

    final ContentValues rsiv = new ContentValues();

    rsiv.put("feed_id", feedId);
    rsiv.put("source", fs.source);
    rsiv.put("feedurl", fs.feedUrl);
    rsiv.put("title", fs.title);
    rsiv.put("link", fs.link);
    rsiv.put("labels", fs.labels);
    rsiv.put("iconpath", fs.iconPath);
    rsiv.put("lasttitle", fs.lastTitle);
    rsiv.put("lastdate", fs.lastUpdate);
    rsiv.put("updatealarm", fs.updateAlarm);
    rsiv.put("rentitle", fs.customTitle);
    rsiv.put("diskusage", fs.diskUsage);
    rsiv.put("inactive", fs.inactive);
    rsiv.put("onlycharging", fs.onlyCharging);
    rsiv.put("onlywifi", fs.onlyWifi);

    synchronized (FeedStore.class) {
      return database.insert("googlereaderfeed", null, rsiv);
    }
  }

  /**
   * Rewrites every per-source column except feed_id and source, which form the WHERE clause;
   * source is quoted through HttpUtils.quoteSql. Returns the number of rows changed: anything but
   * 1 is logged as a warning, and an exception is logged and yields 0.
   */
  private int updateGoogleReaderFeed(final long feedId, final FeedSummary fs) {
    int updated = 0;

    final ContentValues rsiv = new ContentValues();
    rsiv.put("feedurl", fs.feedUrl);
    rsiv.put("title", fs.title);
    rsiv.put("link", fs.link);
    rsiv.put("labels", fs.labels);
    rsiv.put("iconpath", fs.iconPath);
    rsiv.put("lasttitle", fs.lastTitle);
    rsiv.put("lastdate", fs.lastUpdate);
    rsiv.put("updatealarm", fs.updateAlarm);
    rsiv.put("rentitle", fs.customTitle);
    rsiv.put("diskusage", fs.diskUsage);
    rsiv.put("inactive", fs.inactive);
    rsiv.put("onlycharging", fs.onlyCharging);
    rsiv.put("onlywifi", fs.onlyWifi);

    try {
      synchronized (FeedStore.class) {
        updated =
            database.update("googlereaderfeed", rsiv, "feed_id=" + feedId + " AND source="
                + HttpUtils.quoteSql(fs.source), null);
      }

      if (updated != 1) {
        Logger.warn(TAG, "Could not update GR feed! n=" + updated + " id=" + feedId + " gr=" + fs);
      }
    } catch (final Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    return updated;
  }

  /**
   * Writes the feed's descriptive columns and stamps updatedate with the current time, also on the
   * passed feed object. rentitle, updatedalarm, rating, username, password, inactive, onlywifi and
   * onlycharging are not part of this update, so a sync leaves those stored values as they are.
   * Returns the number of rows changed, 0 on exception.
   */
  private int updateFeed(final long feedId, final Feed feed) {
    int updated = 0;

    final ContentValues rsiv = new ContentValues();
    rsiv.put("title", feed.title);
    rsiv.put("uri", feed.uri);
    rsiv.put("icon", feed.icon);
    rsiv.put("link", feed.link);
    rsiv.put("pubdate", feed.pubDate);
    feed.updateDate = new Date().getTime();
    rsiv.put("updatedate", feed.updateDate);
    rsiv.put("category", feed.category);
    rsiv.put("author", feed.author);
    rsiv.put("description", feed.description);
    rsiv.put("type", feed.type);
    rsiv.put("hashvalue", feed.hashValue);
    rsiv.put("diskusage", feed.diskUsage);
    rsiv.put("lasttitle", feed.lastTitle);
    rsiv.put("pubdatestr", feed.pubDateText);

    try {
      synchronized (FeedStore.class) {
        updated = database.update("feed2", rsiv, "_id=" + feedId, null);
      }

      if (updated != 1) {
        Logger.warn(TAG, "Could not update feed! " + feedId);
      }
    } catch (final Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    return updated;
  }

  /**
   * Writes every feed column and also stamps updatedate on the passed feed. The password is passed
   * through HttpUtils.encodeXorHex and readFeed applies decodeXorHex, so any other reader of the
   * column must decode it the same way. Returns the new _id or -1.
   */
  private long insertFeed(final Feed feed) {
    Logger.debug(TAG, "create feed: " + feed.title + " " + feed.uri);
    final ContentValues initialValues = new ContentValues();
    initialValues.put("title", feed.title);
    initialValues.put("uri", feed.uri);
    initialValues.put("icon", feed.icon);
    initialValues.put("link", feed.link);
    initialValues.put("pubdate", feed.pubDate);
    feed.updateDate = new Date().getTime();
    initialValues.put("updatedate", feed.updateDate);
    initialValues.put("category", feed.category);
    initialValues.put("author", feed.author);
    initialValues.put("description", feed.description);
    initialValues.put("type", feed.type);
    initialValues.put("hashvalue", feed.hashValue);
    initialValues.put("rentitle", feed.customTitle);
    initialValues.put("updatedalarm", feed.updatedAlarm);
    initialValues.put("rating", feed.rating);
    initialValues.put("username", feed.username);
    initialValues.put("password", HttpUtils.encodeXorHex(feed.password));
    initialValues.put("diskusage", feed.diskUsage);
    initialValues.put("lasttitle", feed.lastTitle);
    initialValues.put("pubdatestr", feed.pubDateText);
    initialValues.put("inactive", feed.inactive);
    initialValues.put("onlywifi", feed.onlyWifi);
    initialValues.put("onlycharging", feed.onlyCharging);

    synchronized (FeedStore.class) {
      return database.insert("feed2", null, initialValues);
    }
  }

  /**
   * Booleans completed and downloaded are stored as 1 or 0, and readFeedItem reads any nonzero
   * value as true. Returns the new row id or -1.
   */
  private long insertFeedItem(final long feedId, final Episode mti) {
    final ContentValues initialValues = new ContentValues();
    initialValues.put("feed_id", feedId);
    initialValues.put("title", mti.title);
    initialValues.put("mp3uri", mti.mediaUri);
    initialValues.put("mp3file", mti.mediaFile);
    initialValues.put("size", mti.size);
    initialValues.put("bookmark", mti.bookmarkPosition);
    initialValues.put("completed", mti.completed ? 1 : 0);
    initialValues.put("downloaded", mti.downloaded ? 1 : 0);
    initialValues.put("link", mti.link);
    initialValues.put("pubdate", mti.pubDate);
    initialValues.put("pubdatestr", mti.pubDateText);
    initialValues.put("category", mti.categories);
    initialValues.put("author", mti.author);
    initialValues.put("comments", mti.comments);
    initialValues.put("description", mti.description);
    initialValues.put("duration", mti.duration);
    initialValues.put("downloadeddate", mti.downloadedDate);
    initialValues.put("type", mti.mediaType);
    initialValues.put("partial", mti.partial);
    initialValues.put("source", mti.source);
    initialValues.put("tagid", mti.tagId);

    synchronized (FeedStore.class) {
      return database.insert("feeditem", null, initialValues);
    }
  }

  /**
   * Reconciles the stored episodes of one feed with a fetched list, then refreshes the feed row.
   * Steps: expire and prune stored episodes, merge each fetched episode into its stored twin or
   * insert it, choose the newest episode for the feed's title and date, update per-source rows for
   * type 2, and finally call updateFeed. newItems is changed in place: matched entries are
   * removed, so afterwards it holds only newly inserted episodes with their new ids.
   */
  public final void syncFeedItems(final long feedId, final Feed feed, List<Episode> newItems,
      final boolean autodelete, final int daysboundary, final int elementsboundary,
      final int elementsboundaryGr) throws AcastException {

    if (feed == null) {
      Logger.warn(TAG, "Feed is null!");
      throw new AcastException("Feed is null!");
    } else if (feed.title == null) {
      Logger.warn(TAG, "Feed title is null!");
      throw new AcastException("Not supported feed: " + feed.uri);
    }

    // Stored episodes are fetched newest first; the pruning below relies on this, since position
    // or per-source count decides which episodes are old.
    final List<Episode> oldList = getFeedItemsForFeed(feedId, "pubdate", true);

    // type 2 is a Google Reader feed with several sources
    final boolean gr = feed.type == 2;

    // For type 2 feeds, counts how many stored episodes of each source have been seen so far in
    // newest-first order.
    final Map<String, AtomicInteger> countsBySource = new HashMap<String, AtomicInteger>();

    final long basetime = System.currentTimeMillis();
    int index = 0;

    // index advances for every stored episode, including removed ones, so it is the zero-based
    // position in the newest-first list.
    for (Iterator<Episode> ii = oldList.iterator(); ii.hasNext(); index++) {
      final Episode episodeItem = ii.next();

      // The age limit applies only to downloaded episodes and only when daysboundary is positive.
      // One day is 86,400,000 ms and the product is computed as long; with daysboundary 7 the
      // limit is 604,800,000 ms, so an episode published eight days before basetime has its file
      // deleted and is marked completed in memory, while its row stays.
      if (episodeItem.downloaded && daysboundary > 0) {
        if ((basetime - episodeItem.pubDate) > daysboundary * 86400000L) {
          episodeItem.completed = true;

          if (AcastUtils.deleteItemFile(this, episodeItem)) {
            Logger.info(TAG, "Deleted older than " + daysboundary + " days item: "
                + episodeItem.title);
          }
        }
      }

      if (gr) {
        AtomicInteger counter = countsBySource.get(episodeItem.source);

        if (counter == null) {
          counter = new AtomicInteger(0);
          countsBySource.put(episodeItem.source, counter);
        }

        // counterValue is 1 for the newest stored episode of a source; with elementsboundaryGr 20,
        // the 21st and older episodes of that source are the ones that may be pruned.
        final int counterValue = counter.incrementAndGet();

        // Only episodes absent from the fetched list are pruned. Episodes that were never
        // downloaded lose their row. Downloaded ones lose only their file, and only when
        // autodelete is set.
        if (!EpisodeUtils.containsItem(newItems, episodeItem)) {
          if (!episodeItem.downloaded) {
            if (counterValue > elementsboundaryGr) {
              deleteFeedItem(episodeItem.episodeId);
              // Removing from oldList keeps it in step with the database, so findEqualItem below
              // cannot match a row that was just deleted.
              ii.remove();
              Logger.debug(TAG, "Removed outdated GR item: " + episodeItem.title);
            }
          } else {
            if (autodelete && counterValue > elementsboundaryGr) {
              episodeItem.completed = true;

              if (AcastUtils.deleteItemFile(this, episodeItem)) {
                Logger.info(TAG, "Deleted downloaded outdated item: " + episodeItem.title);
              }
            }
          }
        } else if (episodeItem.completed) {
          // An episode still present in the fetched list and completed locally is reported through
          // GoogleReader.editTag with the tag "read"; the result is only logged.
          final String syncRes =
              GoogleReader.editTag(feed.username, feed.password, episodeItem.tagId, "read");
          Logger.debug(TAG, "Syncing=" + episodeItem.title + " " + episodeItem.tagId
              + " syncRes=" + syncRes);
        }
      } else {
        // gr == false
        if (!EpisodeUtils.containsItem(newItems, episodeItem)) {
          if (!episodeItem.downloaded) {
            // Ordinary feeds use the overall position: with elementsboundary 50, positions 51 and
            // up, the 52nd episode onward, are removed when absent from the fetched list and not
            // downloaded. A position above 1000 removes them whatever elementsboundary is.
            if (index > elementsboundary || index > 1000) {
              deleteFeedItem(episodeItem.episodeId);
              ii.remove();
              Logger.debug(TAG, "Removed outdated item: " + episodeItem.title);
            }
          } else {
            // Unlike the type 2 branch, autodelete here drops the file of every downloaded episode
            // missing from the fetched list, whatever its position.
            if (autodelete) {
              episodeItem.completed = true;

              if (AcastUtils.deleteItemFile(this, episodeItem)) {
                Logger.info(TAG, "Deleted downloaded outdated item: " + episodeItem.title);
              }
            }
          }
        }
      }
    }

    // Each fetched episode either refreshes the stored episode findEqualItem pairs it with, or is
    // inserted as a new row.
    for (Iterator<Episode> ii = newItems.iterator(); ii.hasNext();) {
      final Episode nmti = ii.next();
      final Episode existingItem = EpisodeUtils.findEqualItem(oldList, nmti);

      if (existingItem != null) {
        // Removing the matched entry leaves newItems holding only new episodes, which the
        // newest-episode choice below then uses.
        ii.remove();

        final ContentValues cv = new ContentValues();

        // Any one of four conditions replaces downloaded, media URI, file and type together. These
        // are: the fetched copy is downloaded and the stored one is not; the stored file name is
        // empty while the fetched one is not; the fetched URI differs from the stored one and the
        // fetched copy is not a complete download; or the stored file does not exist and the file
        // names differ.
        final boolean updateDbPath =
            (!existingItem.downloaded && nmti.downloaded)
                || (HttpUtils.isNullOrEmpty(existingItem.mediaFile) && !HttpUtils
                    .isNullOrEmpty(nmti.mediaFile))
                // new item is not a complete download and points to another uri
                || (!(nmti.downloaded && !nmti.partial) && nmti.mediaUri != null && !nmti.mediaUri
                    .equals(existingItem.mediaUri))
                // Do not over update valid files
                || (!HttpUtils.fileExists(existingItem.mediaFile) && !HttpUtils.equalsNullSafe(
                    existingItem.mediaFile, nmti.mediaFile));

        if (updateDbPath) {
          // The assignments inside each put keep the in-memory stored episode equal to what is
          // written, so later steps see the new values.
          cv.put("downloaded", (existingItem.downloaded = nmti.downloaded) ? 1 : 0);
          cv.put("mp3uri", existingItem.mediaUri = nmti.mediaUri);
          cv.put("mp3file", existingItem.mediaFile = nmti.mediaFile);
          cv.put("type", existingItem.mediaType = nmti.mediaType);
        }

        // pubDateText is filled only when the stored one is empty, while pubDate below always
        // follows the fetched value when the two differ.
        if (HttpUtils.isNullOrEmpty(existingItem.pubDateText)
            && !HttpUtils.isNullOrEmpty(nmti.pubDateText)) {
          cv.put("pubdatestr", existingItem.pubDateText = nmti.pubDateText);
        }

        if (existingItem.pubDate != nmti.pubDate) {
          cv.put("pubdate", existingItem.pubDate = nmti.pubDate);
        }

        // A stored episode whose file HttpUtils.isSmallFile reports is flagged partial; once
        // flagged it is not checked again.
        if (!existingItem.partial && HttpUtils.isSmallFile(existingItem.mediaFile)) {
          cv.put("partial", true);
        }

        // Only changed columns are written, and no update runs when nothing differs.
        if (cv.size() > 0) {
          updateFeedItem(existingItem.episodeId, cv);
        }
      } else {
        final long itemId = insertFeedItem(feedId, nmti);

        // A failed insert is only logged here, unlike addFeedWithProgress, which throws. The
        // episode then keeps its previous id.
        if (itemId == -1) {
          Logger.warn(TAG, "Could not update/add feed item! " + feedId + " " + nmti.episodeId);
        } else {
          nmti.episodeId = itemId;
        }
      }
    }

    if (newItems != null && newItems.size() > 0) {
      // The reverse of pubDateComparator puts the newest first, and that episode names the feed.
      // For example, two new episodes with pubDate 1000 and 3000 leave the one at 3000 as
      // lastTitle.
      Collections.sort(newItems, Collections.reverseOrder(EpisodeUtils.pubDateComparator));

      feed.pubDate = newItems.get(0).pubDate;
      feed.pubDateText = newItems.get(0).pubDateText;
      feed.lastTitle = newItems.get(0).title;
    } else if (HttpUtils.isNullOrEmpty(feed.lastTitle) && oldList != null && oldList.size() > 0) {
      Collections.sort(oldList, Collections.reverseOrder(EpisodeUtils.pubDateComparator));

      feed.pubDate = oldList.get(0).pubDate;
      feed.pubDateText = oldList.get(0).pubDateText;
      feed.lastTitle = oldList.get(0).title;
    }

    // Only type 2 feeds with summaries touch per-source rows. A known source that changed keeps
    // inactive, onlyCharging, onlyWifi, customTitle and updateAlarm from its stored row, and
    // merges labels through mergeCommaLists before the update. An unknown source gets a new row.
    // Stored sources absent from summaries are left alone.
    if (gr && feed.summaries != null) {
      final Map<String, FeedSummary> oldFeeds = getGoogleReaderFeedsOf(feedId);

      for (FeedSummary fs : (Collection<FeedSummary>) feed.summaries.values()) {
        final FeedSummary oldFs = oldFeeds.get(fs.source);

        if (oldFs != null) {
          if (!oldFs.isSameFeed(fs)) {
            Logger.debug(TAG, "Updating GR feed: " + fs.title);
            fs.inactive = oldFs.inactive;
            fs.labels = HttpUtils.mergeCommaLists(oldFs.labels, fs.labels);
            fs.onlyCharging = oldFs.onlyCharging;
            fs.onlyWifi = oldFs.onlyWifi;
            fs.customTitle = oldFs.customTitle;
            fs.updateAlarm = oldFs.updateAlarm;

            updateGoogleReaderFeed(feedId, fs);
          }
        } else {
          insertGoogleReaderFeed(feedId, fs);
        }
      }
    }

    // Runs last so the newest-episode fields chosen above reach the database; its result is not
    // checked.
    updateFeed(feedId, feed);
  }

  /**
   * Matches the items of a feed with the items found in storage: items without a
   * stored file are removed, stored items unknown to the database are added.
   */
  public final void syncFeedItemsWithFiles(final Feed feed) {
    // stored is consumed: each matched entry is removed, so after the loop it holds only scanned
    // files that have no episode row.
    final List<Episode> stored = AcastUtils.scanDirectoryForMedia(feed.uri);

    for (Episode mti : getFeedItemsForFeed(feed.id, null, null)) {
      boolean found = false;

      for (Iterator<Episode> ii = stored.iterator(); ii.hasNext();) {
        final Episode storedItem = ii.next();

        // Matching compares mediaFile exactly, and only the first matching scanned entry is taken.
        if (storedItem.mediaFile.equals(mti.mediaFile)) {
          found = true;
          ii.remove();
          break;
        }
      }

      // An episode with no file on disk is removed from the database; deleteItemFile is given null
      // as its first argument here.
      if (!found) {
        AcastUtils.deleteItemFile(null, mti);
        deleteFeedItem(mti.episodeId);
      }
    }

    // Scanned files left over become new episodes of this feed; insert results are not checked.
    for (Episode mti : stored) {
      insertFeedItem(feed.id, mti);
    }
  }

  private int deleteFeedItemsOf(final long feedId) {
    synchronized (FeedStore.class) {
      return database.delete("feeditem", "feed_id=" + feedId, null);
    }
  }

  private int deleteGoogleReaderFeedsOf(final long feedId) {
    synchronized (FeedStore.class) {
      return database.delete("googlereaderfeed", "feed_id=" + feedId, null);
    }
  }

  /**
   * Removes one source of a type 2 feed: its episode files, then its episode rows, then its
   * per-source row. Returns the number of per-source rows deleted.
   */
  public final int removeFeedSource(final long feedId, final String source) {
    deleteFeedItemsAndFiles(feedId, source);

    final String feedAndSource = feedAndSource(feedId, source);

    synchronized (FeedStore.class) {
      return database.delete("googlereaderfeed", feedAndSource, null);
    }
  }

  private int deleteFeedItem(final long itemId) {
    return deleteFeedItemsBySelection(idSelection(itemId));
  }

  /**
   * Files are deleted before rows. queryFeedItems logs errors and returns an empty list, in which
   * case the rows are still deleted while their files are left in place. Returns the number of
   * episode rows deleted.
   */
  private int deleteFeedItemsAndFiles(final long feedId, final String source) {
    final String fas = feedAndSourceClause(feedId, source);
    final List<Episode> mtil = queryFeedItems(fas, null, null, null);

    for (Episode mti : mtil) {
      AcastUtils.deleteItemFile(null, mti);
    }

    synchronized (FeedStore.class) {
      return database.delete("feeditem", fas, null);
    }
  }

  private int deleteFeedItemsBySelection(final String selection) {
    synchronized (FeedStore.class) {
      return database.delete("feeditem", selection, null);
    }
  }

  /**
   * Static and given the handle as argument, so it needs no opened store. It reads table feed, not
   * feed2, and returns the stored password strings as they are, without decodeXorHex. Errors are
   * logged and the map built so far is returned.
   */
  static Map<Long, String> loadFeedPasswords(final SQLiteDatabase db) {
    final Map<Long, String> resMap = new HashMap<Long, String>();
    Cursor cursor = null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor = db.query("feed", new String[] {"password", "_id"}, "password is not null",
              null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));

              resMap.put(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), password);
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No passwords!");
          }
        } catch (Exception e) {
          Logger.error(TAG, e.getMessage());
        }
      }
    } finally {
      AppUtils.closeCursor(cursor);
    }

    return resMap;
  }

  /**
   * Runs a schema statement and ignores the failure of adding a column that
   * already exists.
   */
  static void execIgnoringDuplicateColumn(final SQLiteDatabase db, final String sql) {
    try {
      db.execSQL(sql);
    } catch (SQLiteException e) {
      // Only a message starting with "duplicate column name" is swallowed, so re-running the same
      // ADD COLUMN statement is harmless. Every other SQLite failure propagates to the caller.
      if (!e.getMessage().startsWith("duplicate column name")) {
        throw e;
      }
    }
  }

  /**
   * @return Map feedid - item counts
   */
  public final Map<Long, ItemCounts> getItemCountsByFeed(final Long feedId) {
    String selection = null;
    String[] selectionArgs = null;

    final Map<Long, ItemCounts> res = new HashMap<Long, ItemCounts>();

    if (feedId != null) {
      selection = HttpUtils.concat("feed_id", "=?");
      selectionArgs = new String[] {Long.valueOf(feedId).toString()};
    }

    // count(distinct bookmark) counts the distinct non-null bookmark values, and readItemCounts
    // subtracts one from it.
    final String[] columns =
        {"feed_id", "count(feed_id)", "sum(completed)", "sum(downloaded)", "count(distinct bookmark)"};

    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query("feeditem", columns, selection, selectionArgs, "feed_id", null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            final long rowFeedId = cursor.getLong(cursor.getColumnIndexOrThrow("feed_id"));
            final ItemCounts counts = readItemCounts(cursor, "count(feed_id)");
            res.put(rowFeedId, counts);
          } while (cursor.moveToNext());
        } else {
          Logger.info(TAG, "No feed exts!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return res;
  }

  /**
   * The feed id is bound as a parameter while the source is quoted into the clause through
   * quoteSql. A null source groups over every source of the feed; a given source yields at most
   * one entry.
   */
  public final Map<String, ItemCounts> getItemCountsBySource(final long feedId, final String source) {
    final String selection;
    final String[] selectionArgs;

    final Map<String, ItemCounts> res = new HashMap<String, ItemCounts>();

    selectionArgs = new String[] {Long.valueOf(feedId).toString()};

    if (source != null) {
      selection = HttpUtils.concat("feed_id=?", " AND ", "source", "=", HttpUtils.quoteSql(source));
    } else {
      selection = "feed_id=?";
    }

    final String[] columns =
        {"source", "count(source)", "sum(completed)", "sum(downloaded)", "count(distinct bookmark)"};

    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query("feeditem", columns, selection, selectionArgs, "source", null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            final String rowSource = cursor.getString(cursor.getColumnIndexOrThrow("source"));
            final ItemCounts counts = readItemCounts(cursor, "count(source)");
            res.put(rowSource, counts);
          } while (cursor.moveToNext());
        } else {
          Logger.info(TAG, "No rows!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return res;
  }

  /**
   * Returns a raw list of Pair((feedId, source), title). Ordinary feeds give one entry with a null
   * source. Type 2 feeds give one entry per stored source, titled with that source's title plus "
   * (GR)", and yield nothing when they have no source rows. Errors are logged and the entries
   * built so far are returned.
   */
  public final List getAllFeeds() {
    final List<Pair<Pair<Long, String>, String>> listItems = new ArrayList<Pair<Pair<Long, String>, String>>();
    Cursor cursor = null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor = database.query("feed2", new String[] {"_id", "title", "type"}, null, null, null,
              null, null);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final long feedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
              final String feedTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
              final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

              if (type != 2) {
                final Pair entry = PairFactory.create(feedId, null);
                listItems.add(new Pair(entry, feedTitle));
              } else {
                // The nested call takes the FeedStore.class lock again; Java monitors are
                // reentrant, so this does not block.
                final Map<String, String> sources = getGoogleReaderValues(feedId, "title");

                for (Map.Entry<String, String> m : sources.entrySet()) {
                  final Pair entry = PairFactory.create(feedId, m.getKey());
                  listItems.add(new Pair(entry, m.getValue() + " (GR)"));
                }
              }
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No feeds!");
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }

    return listItems;
  }

  public final List<Episode> getFeedItemsForFeed(final long feedId, final String orderBy,
      final Boolean desc) {
    return queryFeedItems(feedIdSelection(feedId), orderBy, desc, null);
  }

  public final List<Episode> getFeedItems(final Long[] ids) {
    // Result order follows ids rather than the database: ids with no row are skipped, and an id
    // given twice yields the same Episode object twice.
    final Map<Long, Episode> byId = loadFeedItemsBySelection(idsSelection(ids));
    final List<Episode> res = new ArrayList<Episode>();

    for (Long id : ids) {
      final Episode mti = byId.get(id);

      if (mti != null) {
        res.add(mti);
      }
    }

    return res;
  }

  /**
   * Each set flag of filters adds the condition that belongs to its index.
   */
  public final List<Episode> getFeedItemsByFilter(final boolean[] filters, final long feedId,
      final String source, final String searchText, final List<Long> feedIds,
      final String orderBy, final Boolean desc, final int maxAmount) {
    // Each condition goes into its own parentheses and is joined with AND, and the last
    // parenthesis is closed at the end; feedId 5 with filters[4] set gives (feed_id=5) AND
    // (completed=1). feedId -1 means no feed restriction. Flag indices come in pairs, where the
    // even one selects a condition and the following odd one its opposite, for example 2
    // downloaded and 3 not downloaded. Indices 0, 1 and above 21 add nothing.
    Logger.debug(TAG, "fetchFeedItems by filter");
    final StringBuilder filter = new StringBuilder();

    if (feedId != -1) {
      appendFilterClause(filter, "feed_id=" + feedId);
    }

    if (!HttpUtils.isNullOrEmpty(source)) {
      // The source is escaped with HttpUtils.escapeSql and written inside single quotes.
      appendFilterClause(filter,
          HttpUtils.concat("source", "='", HttpUtils.escapeSql(source), "'"));
    }

    // The ids are joined with commas, so [3, 7] becomes feed_id in (3,7). An empty list is
    // skipped, because the loop calls next before checking hasNext.
    if (feedIds != null && feedIds.size() > 0) {
      final StringBuilder in = new StringBuilder();
      in.append("feed_id");
      in.append(" in (");
      final Iterator<Long> ite = feedIds.iterator();

      while (true) {
        in.append(ite.next());

        if (!ite.hasNext()) {
          break;
        }

        in.append(',');
      }

      appendFilterClause(filter, in.append(')').toString());
    }

    // The escaped text is matched as a substring of title, description, mp3uri or category.
    if (!HttpUtils.isNullOrEmpty(searchText)) {
      final String escaped = HttpUtils.escapeSql(searchText);
      appendFilterClause(filter, " (title like '%" + escaped + "%' OR description like '%"
          + escaped + "%' OR mp3uri like '%" + escaped + "%' OR category like '%" + escaped
          + "%') ");
    }

    for (int index = 0; index < filters.length; index++) {
      if (filters[index]) {
        if (index == 6) {
          appendFilterClause(filter, "bookmark>0");
        } else if (index == 7) {
          // The OR stays local to this condition because appendFilterClause wraps each clause in
          // parentheses.
          appendFilterClause(filter, "bookmark is null OR bookmark=0");
        } else if (index == 4) {
          appendFilterClause(filter, "completed=1");
        } else if (index == 5) {
          appendFilterClause(filter, "completed is null OR completed<>1");
        } else if (index == 2) {
          appendFilterClause(filter, "downloaded=1");
        } else if (index == 3) {
          appendFilterClause(filter,
              "mp3uri is not null AND (downloaded is null OR downloaded<>1)");
        } else if (index == 10) {
          // joinWrapped builds one like pattern per extension, joined by OR. The negated forms at
          // 11, 15 and 17 AND the not-like patterns together and also accept a null mp3uri.
          appendFilterClause(filter,
              HttpUtils.joinWrapped(MediaConstants.VIDEO_EXTENSIONS, "mp3uri like '%", "'", " OR "));
        } else if (index == 11) {
          appendFilterClause(filter, "mp3uri is null OR ("
              + HttpUtils.joinWrapped(MediaConstants.VIDEO_EXTENSIONS, "mp3uri not like '%", "'", " AND ")
              + ")");
        } else if (index == 8) {
          appendFilterClause(filter, "mp3uri is null");
        } else if (index == 9) {
          appendFilterClause(filter, "mp3uri is not null");
        } else if (index == 14) {
          appendFilterClause(filter,
              HttpUtils.joinWrapped(MediaConstants.AUDIO_EXTENSIONS, "mp3uri like '%", "'", " OR "));
        } else if (index == 15) {
          appendFilterClause(filter, "mp3uri is null OR ("
              + HttpUtils.joinWrapped(MediaConstants.AUDIO_EXTENSIONS, "mp3uri not like '%", "'", " AND ")
              + ")");
        } else if (index == 12) {
          appendFilterClause(filter, "mp3uri like '%youtube.com%'");
        } else if (index == 13) {
          appendFilterClause(filter, "mp3uri is null OR mp3uri not like '%youtube.com%'");
        } else if (index == 16) {
          appendFilterClause(filter,
              HttpUtils.joinWrapped(MediaConstants.IMAGE_EXTENSIONS, "mp3uri like '%", "'", " OR "));
        } else if (index == 17) {
          appendFilterClause(filter, "mp3uri is null OR ("
              + HttpUtils.joinWrapped(MediaConstants.IMAGE_EXTENSIONS, "mp3uri not like '%", "'", " AND ")
              + ")");
        } else if (index == 20) {
          // A correlated subquery looks up the owning feed's updatedalarm in feed2; 20 keeps
          // episodes whose feed has it at 1, and 21 those at 0.
          appendFilterClause(filter, "1 = (select updatedalarm from feed2 f where f._id=feed_id)");
        } else if (index == 21) {
          appendFilterClause(filter, "0 = (select updatedalarm from feed2 f where f._id=feed_id)");
        } else if (index == 18) {
          appendFilterClause(filter, "partial=1");
        } else if (index == 19) {
          appendFilterClause(filter, "partial is null OR partial<>1");
        }
      }
    }

    // Closes the last clause. An empty filter stays empty, and queryFeedItems then runs with no
    // selection and returns every episode.
    if (filter.length() != 0) {
      filter.append(")");
    }

    final String selection = filter.toString();

    // Passing Integer.MAX_VALUE as maxAmount means no limit, because queryFeedItems drops the
    // LIMIT for that value.
    return queryFeedItems(selection, orderBy, desc, Integer.valueOf(maxAmount));
  }

  /**
   * Central episode reader. desc only matters when orderBy is given. A selection of three
   * characters or fewer is treated as none. maxAmount null or Integer.MAX_VALUE gives no LIMIT.
   * Any Throwable is logged, and the episodes read so far are returned.
   */
  public final List<Episode> queryFeedItems(final String selection, final String orderBy,
      final Boolean desc, final Integer maxAmount) {

    final String[] columns =
        {"_id", "feed_id", "title", "mp3uri", "mp3file", "size", "bookmark", "completed",
            "downloaded", "link", "pubdate", "category", "author", "comments", "description",
            "pubdatestr", "duration", "downloadeddate", "type", "partial", "source", "tagid"};
    final List<Episode> listItems = new ArrayList<Episode>();
    Cursor cursor = null;
    final String orderByx = orderBy != null && desc != null && desc ? orderBy + " desc" : orderBy;
    final String maxAmountx =
        maxAmount != null && maxAmount < Integer.MAX_VALUE ? maxAmount.toString() : null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query("feeditem", columns, selection != null && selection.length() > 3
                  ? selection : null, null, null, null, orderByx, maxAmountx);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final Episode tfe = readFeedItem(cursor);
              listItems.add(tfe);
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No feed items for: " + selection);
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Throwable e) {
      Logger.errorWithThrowable(TAG, e.getMessage(), e);
    }

    return listItems;
  }

  /**
   * Uses the same columns and row mapping as queryFeedItems, but keys the result by _id and
   * applies no ordering or limit; errors are logged and the map built so far is returned.
   */
  private Map<Long, Episode> loadFeedItemsBySelection(final String selection) {
    final String[] columns =
        {"_id", "feed_id", "title", "mp3uri", "mp3file", "size", "bookmark", "completed",
            "downloaded", "link", "pubdate", "category", "author", "comments", "description",
            "pubdatestr", "duration", "downloadeddate", "type", "partial", "source", "tagid"};
    final Map<Long, Episode> res = new HashMap<Long, Episode>();
    Cursor cursor = null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query("feeditem", columns, selection != null && selection.length() > 3
                  ? selection : null, null, null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final Episode tfe = readFeedItem(cursor);
              res.put(tfe.episodeId, tfe);
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No feed items for: " + selection);
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Throwable e) {
      Logger.errorWithThrowable(TAG, e.getMessage(), e);
    }

    return res;
  }

  /**
   * Reads whole feed rows through readFeed. Errors are logged and the feeds read so far are
   * returned; with no rows the list is empty.
   */
  public final List<Feed> getFeeds(final boolean all) {
    final String[] columns =
        {"_id", "title", "uri", "icon", "link", "pubdate", "category", "author", "description",
            "updatedate", "type", "hashvalue", "updatedalarm", "rentitle", "rating", "username",
            "password", "diskusage", "lasttitle", "pubdatestr", "inactive", "onlywifi",
            "onlycharging"};

    final List<Feed> feeds = new ArrayList<Feed>();
    String whereClause = null;

    // Without all, feeds whose downloads are disabled (inactive) are left out.
    if (!all) {
      whereClause = HttpUtils.concat("inactive", " is null OR 0=", "inactive");
    }

    Cursor cursor = null;
    try {
      synchronized (FeedStore.class) {
        try {
          cursor = database.query("feed2", columns, whereClause, null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final Feed feed = readFeed(cursor);
              feeds.add(feed);
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No feeds!");
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }

    return feeds;
  }

  /**
   * Maps each category name to the ids of feeds carrying it. The category column is split on
   * commas and each part trimmed, so "News, Tech" puts the feed under both "News" and "Tech". A
   * split with no parts files the feed under emptyCatName, and feeds with a null category are
   * absent.
   */
  public final Map<String, List<Long>> getFeedIdsByCategory(final String emptyCatName) {
    final Map<String, List<Long>> map = new HashMap<String, List<Long>>();

    Cursor cursor = null;
    try {
      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query("feed2", new String[] {"category", "_id"}, "category is not null",
                  null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            do {
              final String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
              final long feedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
              final String[] splitted = HttpUtils.splitString(category, ',', -1, true);

              if (splitted.length == 0) {
                List<Long> list = map.get(emptyCatName);

                if (list != null) {
                  list.add(feedId);
                } else {
                  list = new ArrayList<Long>();
                  list.add(feedId);
                }

                // The list is put back even when it was already in the map; that rewrites the same
                // list and changes nothing.
                map.put(emptyCatName, list);
              } else {
                for (String spl : splitted) {
                  spl = spl.trim();

                  List<Long> list = map.get(spl);

                  if (list != null) {
                    list.add(feedId);
                  } else {
                    list = new ArrayList<Long>();
                    list.add(feedId);
                  }

                  map.put(spl, list);
                }
              }
            } while (cursor.moveToNext());
          } else {
            Logger.info(TAG, "No categories!");
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }

    return map;
  }

  /**
   * Returns null when no feed has this id or when the query fails, since the exception is logged
   * and swallowed.
   */
  public final Feed getFeed(final long feedId) {
    Cursor cursor = null;
    Feed feed = null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query(true, "feed2",
                  new String[] {"_id", "title", "uri", "icon", "link", "pubdate", "category",
                      "author", "description", "updatedate", "type", "hashvalue", "updatedalarm",
                      "rentitle", "rating", "username", "password", "diskusage", "lasttitle",
                      "pubdatestr", "inactive", "onlywifi", "onlycharging"}, "_id=" + feedId,
                  null, null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            feed = readFeed(cursor);
          } else {
            Logger.info(TAG, "No feed for: " + feedId);
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }

    return feed;
  }

  public final String getFeedValue(final long feedId, final String column) {
    String ret = null;

    // -1 is treated as no feed and returns null without a query. The value is read with getString,
    // so numeric columns come back as text.
    if (feedId == -1) {
      return ret;
    }

    Cursor cursor = null;

    try {
      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query(true, "feed2", new String[] {column}, "_id=" + feedId, null, null,
                  null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex(column));
          } else {
            Logger.debug(TAG, "No value for feed: " + feedId);
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage());
    }

    return ret;
  }

  public final String getGoogleReaderValue(final long feedId, final String source,
      final String column) {
    String ret = null;

    // -1 returns null without a query. Otherwise the row is found by feed_id and the source quoted
    // through quoteSql, and null is returned when none matches.
    if (feedId == -1) {
      return ret;
    }

    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "googlereaderfeed", new String[] {column}, HttpUtils.concat(
                "feed_id", "=", feedId, " AND ", "source", "=", HttpUtils.quoteSql(source)), null,
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          ret = cursor.getString(cursor.getColumnIndex(column));
        } else {
          Logger.debug(TAG, "No value for feed: " + feedId);
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return ret;
  }

  /**
   * Returns source mapped to the requested column for every per-source row of the feed. A feedId
   * of -1 returns an empty map without a query.
   */
  public final Map<String, String> getGoogleReaderValues(final long feedId, final String column) {
    final Map<String, String> ret = new HashMap<String, String>();

    if (feedId == -1) {
      return ret;
    }

    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "googlereaderfeed", new String[] {"source", column},
                HttpUtils.concat("feed_id", "=", feedId), null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            final String key = cursor.getString(cursor.getColumnIndex("source"));
            final String value = cursor.getString(cursor.getColumnIndex(column));
            ret.put(key, value);
          } while (cursor.moveToNext());
        } else {
          Logger.debug(TAG, "No value for feed: " + feedId);
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return ret;
  }

  /**
   * Only a non-null password is written, encoded as insertFeed does. A null password puts no
   * column, so the stored password is not cleared. Returns the count from updateFeedValues.
   */
  public final int setFeedPassword(final long feedId, final String password) {
    final ContentValues initialValues = new ContentValues();
    if (password != null) {
      initialValues.put("password", HttpUtils.encodeXorHex(password));
    }

    return updateFeedValues(feedId, initialValues);
  }

  /**
   * Returns null for -1, for no matching row, or for anything other than exactly one row.
   */
  public final Episode getFeedItem(final long id) {
    if (id == -1) {
      return null;
    }

    final String feedItem = idSelection(id);
    // desc has no effect here because orderBy is null.
    final List<Episode> res = queryFeedItems(feedItem, null, true /* desc */, null);

    return res != null && res.size() == 1 ? res.get(0) : null;
  }

  /**
   * There is no -1 shortcut here. Returns null when no row has this id, and the value is read as
   * text.
   */
  public final String getFeedItemValue(final long id, final String column) {
    String ret = null;
    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "feeditem", new String[] {column}, "_id=" + id, null, null, null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
          ret = cursor.getString(cursor.getColumnIndexOrThrow(column));
        } else {
          Logger.info(TAG, "No value found!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return ret;
  }

  /**
   * Keys the result by source; a later row with the same source replaces an earlier one.
   */
  public final Map<String, FeedSummary> getGoogleReaderFeedsOf(final long feedId) {
    Cursor cursor = null;
    final Map<String, FeedSummary> res = new HashMap<String, FeedSummary>();

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "googlereaderfeed", new String[] {"_id", "feed_id", "source",
                "feedurl", "title", "link", "labels", "iconpath", "lasttitle", "lastdate",
                "updatealarm", "rentitle", "diskusage", "inactive", "onlywifi", "onlycharging"},
                "feed_id=" + feedId, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            final FeedSummary fs = readGoogleReaderFeed(cursor);
            res.put(fs.source, fs);
          } while (cursor.moveToNext());
        } else {
          Logger.info(TAG, "No GR feed items for feed id: " + feedId);
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return res;
  }

  public final FeedSummary getGoogleReaderFeed(final long feedId, final String source) {
    Cursor cursor = null;
    FeedSummary res = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database
                .query(true, "googlereaderfeed",
                    new String[] {"_id", "feed_id", "source", "feedurl", "title", "link",
                        "labels", "iconpath", "lasttitle", "lastdate", "updatealarm", "rentitle",
                        "diskusage", "inactive", "onlywifi", "onlycharging"},
                    "feed_id=" + feedId + " AND " + "source" + "=" + HttpUtils.quoteSql(source),
                    null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          res = readGoogleReaderFeed(cursor);
        } else {
          Logger.info(TAG, "No GR feed items for feed id: " + feedId);
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return res;
  }

  public final boolean getBooleanSetting(final String key) {
    // Only "true" in any letter case gives true; a missing key, a null value or any other text
    // gives false.
    final String val = getSetting(key, null);

    return val != null && "true".equalsIgnoreCase(val);
  }

  public final String getSettingOrNull(final String key) {
    return getSetting(key, null);
  }

  /**
   * @param key
   *          setting key to search for
   * @param defaultValue
   *          will be returned if there is db error or setting not set
   */
  public final String getSetting(final String key, final String defaultValue) {
    // A cached value wins. On a miss the database is read, and the result is not put into the
    // cache. A stored row whose value is null returns null, not defaultValue; defaultValue applies
    // only to a missing row or a read error.
    String res = (String) cache.get(key);

    if (res == null) {
      Cursor cursor = null;

      synchronized (FeedStore.class) {
        try {
          cursor =
              database.query(true, "setting", new String[] {"value"}, "key=?",
                  new String[] {String.valueOf(key)}, null, null, null, null);

          if (cursor != null && cursor.moveToFirst()) {
            try {
              res = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            } catch (Exception e) {
              Logger.errorWithThrowable(TAG, e.getMessage(), e);
              res = defaultValue;
            }
          } else {
            Logger.debug(TAG, "No setting found for: " + key);
            res = defaultValue;
          }
        } finally {
          AppUtils.closeCursor(cursor);
        }
      }
    }

    return res;
  }

  /**
   * Keys found in the cache are answered directly, and the rest go into one IN query. With a
   * cached, and b and c not cached, the clause is key in (?,?) with b and c bound. Keys found
   * nowhere are absent from the map, and when every key is cached no query runs.
   */
  public final Map<String, String> getSettings(final String[] keys) {
    final Map<String, String> valuesByKey = new HashMap<String, String>();
    final StringBuilder in = new StringBuilder();
    in.append("key").append(" in (");
    final List<String> missingKeys = new ArrayList<String>();

    boolean first = true;

    for (String k : keys) {
      final String res = (String) cache.get(k);

      if (res != null) {
        valuesByKey.put(k, res);
      } else {
        if (first) {
          first = false;
        } else {
          in.append(",");
        }

        in.append("?");
        missingKeys.add(String.valueOf(k));
      }
    }

    if (!first) {
      in.append(")");
      Cursor cursor = null;

      try {
        synchronized (FeedStore.class) {
          try {
            cursor =
                database.query(true, "setting", new String[] {"key", "value"}, in.toString(),
                    missingKeys.toArray(new String[missingKeys.size()]), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
              do {
                valuesByKey.put(cursor.getString(cursor.getColumnIndexOrThrow("key")), cursor
                    .getString(cursor.getColumnIndexOrThrow("value")));
              } while (cursor.moveToNext());
            } else {
              Logger.debug(TAG, "No setting found for keys");
            }
          } finally {
            AppUtils.closeCursor(cursor);
          }
        }
      } catch (Exception e) {
        Logger.errorWithThrowable(TAG, e.getMessage(), e);
      }
    }

    return valuesByKey;
  }

  /**
   * Reads every stored setting straight from the database, bypassing the cache.
   */
  public final List<NameValuePair> getAllSettings() {
    final List<NameValuePair> listItems = new ArrayList<NameValuePair>();
    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "setting", new String[] {"key", "value"}, null, null, null, null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            final String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            final String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            final BasicNameValuePair nvp = new BasicNameValuePair(key, value);
            listItems.add(nvp);
          } while (cursor.moveToNext());
        } else {
          Logger.debug(TAG, "No settings!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return listItems;
  }

  /**
   * @param keyvalueNvps
   *          alternating keys and values
   */
  public final void setSettings(final List<String> keyvalueNvps) {
    // Pairs are read two at a time. An odd count makes the last next call throw
    // NoSuchElementException, which is logged like any other pair's failure; the loop then ends
    // because hasNext is false.
    final Iterator<String> ite = keyvalueNvps.iterator();

    while (ite.hasNext()) {
      try {
        final String k = ite.next();
        final String v = ite.next();

        setSetting(k, v);
      } catch (Throwable t) {
        Logger.errorWithThrowable(TAG, t.getMessage(), t);
      }
    }
  }

  /**
   * The cache is updated before the write, so if the write fails the new value stays cached and
   * getSetting returns it. An update is tried first and an insert runs only when no row changed,
   * which keeps one row per key when writes go through here. A null obje throws
   * NullPointerException before anything changes, AcastException is rethrown, and other failures
   * are logged.
   */
  public final void setSetting(final String key, final Object obje) throws AcastException {
    final String value = obje.toString();
    cache.put(key, value);

    final ContentValues cv = new ContentValues();
    cv.put("key", key);
    cv.put("value", value);

    try {
      boolean updatedDBexists;

      synchronized (FeedStore.class) {
        updatedDBexists =
            database.update("setting", cv, "key=?", new String[] {String.valueOf(key)}) > 0;

        if (updatedDBexists == false && -1 == database.insert("setting", null, cv)) {
          throw new AcastException("Could not set setting: " + key);
        }
      }
    } catch (Throwable t) {
      if (t instanceof AcastException) {
        throw (AcastException) t;
      }

      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }
  }

  /**
   * Accepts Integer, Long, Short and Boolean, with Boolean stored as 1 or 0. Any other type,
   * including String or null, throws RuntimeException before the write. Returns true only when
   * exactly one row changed.
   */
  public final boolean setFeedItemColumn(final long feedItemId, final String column,
      final Object obje) {
    final ContentValues cv2 = new ContentValues();

    if (obje instanceof Integer) {
      cv2.put(column, (Integer) obje);
    } else if (obje instanceof Long) {
      cv2.put(column, (Long) obje);
    } else if (obje instanceof Short) {
      cv2.put(column, (Short) obje);
    } else if (obje instanceof Boolean) {
      cv2.put(column, ((Boolean) obje).booleanValue() ? (short) 1 : (short) 0);
    } else {
      throw new RuntimeException("Could not store feeditem: " + obje + " in " + column);
    }

    int updated = 0;

    try {
      synchronized (FeedStore.class) {
        updated = database.update("feeditem", cv2, "_id=" + feedItemId, null);
      }

      if (updated != 1) {
        Logger.debug(TAG, "No update done (column=" + column + " value=" + obje
            + "). Value may already be set.");
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    return updated == 1;
  }

  /**
   * Writes only the playback and download state columns of the episode with the matching
   * episodeId. Returns true when exactly one row changed; a null episode, a failed update or an
   * exception gives false.
   */
  public final boolean updateFeedItemState(final Episode mti) {
    if (mti == null) {
      Logger.error(TAG, "Feed item is null");
      return false;
    }

    final ContentValues cv = new ContentValues();
    cv.put("bookmark", mti.bookmarkPosition);
    cv.put("completed", mti.completed ? 1 : 0);
    cv.put("downloaded", mti.downloaded ? 1 : 0);
    cv.put("duration", mti.duration);
    cv.put("downloadeddate", mti.downloadedDate);
    cv.put("partial", mti.partial);

    try {
      synchronized (FeedStore.class) {
        if (database.update("feeditem", cv, "_id=" + mti.episodeId, null) == 1) {
          return true;
        }
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    Logger.error(TAG, "Could not update feed item!");
    return false;
  }

  /**
   * Updates one column of the row in table whose idCol equals id.
   */
  public final boolean updateColumn(final String table, final String idCol, final long id,
      final String updateCol, final Object val) {
    // table and idCol are written into the SQL as given. Compared with setFeedItemColumn, String
    // and Float are also accepted, and an unknown type is logged and returns false instead of
    // throwing.
    final ContentValues cv = new ContentValues();

    if (val instanceof String) {
      cv.put(updateCol, (String) val);
    } else if (val instanceof Integer) {
      cv.put(updateCol, (Integer) val);
    } else if (val instanceof Long) {
      cv.put(updateCol, (Long) val);
    } else if (val instanceof Float) {
      cv.put(updateCol, (Float) val);
    } else if (val instanceof Short) {
      cv.put(updateCol, (Short) val);
    } else if (val instanceof Boolean) {
      cv.put(updateCol, ((Boolean) val).booleanValue() ? (short) 1 : (short) 0);
    } else {
      Logger.error(TAG, HttpUtils.concat("Unknown type!!! Could not store value=", val,
          " in column=", updateCol, ", table=" + table));
      return false;
    }

    int updated = 0;

    try {
      synchronized (FeedStore.class) {
        updated = database.update(table, cv, idCol + "=" + id, null);
      }

      if (updated != 1) {
        Logger.debug(TAG, "No update done (column=" + updateCol + " value=" + val
            + "). Value may already be set.");
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    return updated == 1;
  }

  /**
   * Updates one column of a feed with the given value.
   */
  static int updateFeedColumn(final SQLiteDatabase connection, final long feedId,
      final String column, final Object obje) {
    // Static and given the connection as argument, yet it still locks FeedStore.class. An
    // unsupported type such as Float throws RuntimeException. Returns the number of rows changed.
    final ContentValues cv = new ContentValues();

    if (obje instanceof String) {
      cv.put(column, (String) obje);
    } else if (obje instanceof Integer) {
      cv.put(column, (Integer) obje);
    } else if (obje instanceof Long) {
      cv.put(column, (Long) obje);
    } else if (obje instanceof Short) {
      cv.put(column, (Short) obje);
    } else if (obje instanceof Boolean) {
      cv.put(column, ((Boolean) obje).booleanValue() ? (short) 1 : (short) 0);
    } else {
      throw new RuntimeException("Could not store feed: " + obje + " in " + column);
    }

    int updated = 0;

    try {
      synchronized (FeedStore.class) {
        updated = connection.update("feed2", cv, "_id=" + feedId, null);
      }

      if (updated != 1) {
        Logger.debug(TAG, "No update done (column=" + column + " value=" + obje
            + "). Value may already be set.");
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
    }

    return updated;
  }

  /**
   * Returns the number of rows changed; an exception is logged and returns 0. No row matching the
   * id also returns 0.
   */
  public final int updateFeedItem(final long feedItemId, final ContentValues newValues) {
    int updated = 0;

    try {
      synchronized (FeedStore.class) {
        updated = database.update("feeditem", newValues, "_id=" + feedItemId, null);
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
      return updated;
    }

    if (updated == 1) {
      return updated;
    }

    Logger.debug(TAG, "No update done.");

    return updated;
  }

  /**
   * Does the same as updateFeedItem, but for the feed2 row with the given id.
   */
  public final int updateFeedValues(final long feedId, final ContentValues newValues) {
    int updated = 0;

    try {
      synchronized (FeedStore.class) {
        updated = database.update("feed2", newValues, "_id=" + feedId, null);
      }
    } catch (Throwable t) {
      Logger.errorWithThrowable(TAG, t.getMessage(), t);
      return updated;
    }

    if (updated == 1) {
      return updated;
    }

    Logger.debug(TAG, "No update done.");

    return updated;
  }

  /**
   * Returns null only when no row has this id.
   */
  public final Long getFeedItemLong(final long feedItemId, final String column) {
    Long value = null;
    Cursor cursor = null;

    synchronized (FeedStore.class) {
      try {
        cursor =
            database.query(true, "feeditem", new String[] {column}, "_id=" + feedItemId, null,
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          value = cursor.getLong(cursor.getColumnIndexOrThrow(column));
        } else {
          Logger.info(TAG, "No feed item long!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return value;
  }

  /**
   * Sums size over downloaded episodes of one feed, with the feed id bound as a parameter. An
   * aggregate without GROUP BY returns one row even when nothing matches.
   */
  public final long getDownloadedSize(final long feedId) {
    final String[] columns = {"sum(size)"};
    final String whereClause = HttpUtils.concat("downloaded", "=1 AND ?=", "feed_id");
    final String[] whereParams = {Long.valueOf(feedId).toString()};

    long size = 0;

    Cursor cursor = null;
    synchronized (FeedStore.class) {
      try {
        cursor = database.query("feeditem", columns, whereClause, whereParams, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          size = cursor.getLong(cursor.getColumnIndexOrThrow("sum(size)"));
        } else {
          Logger.info(TAG, "No rows!");
        }
      } finally {
        AppUtils.closeCursor(cursor);
      }
    }

    return size;
  }

  /**
   * Maps one feed2 row. inactive, onlyCharging, onlyWifi and updatedAlarm are true only when the
   * stored value is exactly 1, and the password is decoded with decodeXorHex.
   */
  private static Feed readFeed(final Cursor cursor) {
    final long feedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    final String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
    final String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
    final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
    final long pubDate = cursor.getLong(cursor.getColumnIndexOrThrow("pubdate"));
    final String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
    final String author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
    final String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
    final long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("updatedate"));
    final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

    final Feed feed =
        new Feed(feedId, title, uri, icon, link, pubDate, updateDate, category, author,
            description, type);
    feed.hashValue = cursor.getString(cursor.getColumnIndexOrThrow("hashvalue"));
    feed.updatedAlarm = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("updatedalarm"));
    feed.customTitle = cursor.getString(cursor.getColumnIndexOrThrow("rentitle"));
    feed.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
    feed.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
    feed.password =
        HttpUtils.decodeXorHex(cursor.getString(cursor.getColumnIndexOrThrow("password")));
    feed.diskUsage = cursor.getLong(cursor.getColumnIndexOrThrow("diskusage"));
    feed.lastTitle = cursor.getString(cursor.getColumnIndexOrThrow("lasttitle"));
    feed.pubDateText = cursor.getString(cursor.getColumnIndexOrThrow("pubdatestr"));
    feed.inactive = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("inactive"));
    feed.onlyCharging = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("onlycharging"));
    feed.onlyWifi = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("onlywifi"));

    return feed;
  }

  /**
   * Maps one googlereaderfeed row. updateAlarm is true for any nonzero value, while inactive,
   * onlyCharging and onlyWifi need exactly 1.
   */
  private static FeedSummary readGoogleReaderFeed(final Cursor cursor) {
    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    final long feedId = cursor.getLong(cursor.getColumnIndexOrThrow("feed_id"));
    final String url = cursor.getString(cursor.getColumnIndexOrThrow("source"));
    final String author = cursor.getString(cursor.getColumnIndexOrThrow("feedurl"));
    final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
    final String labels = cursor.getString(cursor.getColumnIndexOrThrow("labels"));
    final String iconPath = cursor.getString(cursor.getColumnIndexOrThrow("iconpath"));
    final String lastTitle = cursor.getString(cursor.getColumnIndexOrThrow("lasttitle"));
    final long lastDate = cursor.getLong(cursor.getColumnIndexOrThrow("lastdate"));
    final boolean updateAlarm =
        cursor.getShort(cursor.getColumnIndexOrThrow("updatealarm")) != 0;
    final String customTitle = cursor.getString(cursor.getColumnIndexOrThrow("rentitle"));
    final int diskUsage = cursor.getInt(cursor.getColumnIndexOrThrow("diskusage"));
    final boolean inactive = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("inactive"));
    final boolean onlyCharging = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("onlycharging"));
    final boolean onlyWifi = 1 == cursor.getShort(cursor.getColumnIndexOrThrow("onlywifi"));

    final FeedSummary fs =
        new FeedSummary(id, feedId, url, author, title, link, labels, iconPath, lastTitle, lastDate);

    fs.updateAlarm = updateAlarm;
    fs.customTitle = customTitle;
    fs.diskUsage = diskUsage;
    fs.inactive = inactive;
    fs.onlyCharging = onlyCharging;
    fs.onlyWifi = onlyWifi;

    return fs;
  }

  /**
   * Needs every column that queryFeedItems selects, since getColumnIndexOrThrow throws for a
   * missing one. completed, downloaded and partial are true for any nonzero value.
   */
  private static Episode readFeedItem(final Cursor cursor) {
    final long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    final long feedId = cursor.getLong(cursor.getColumnIndexOrThrow("feed_id"));
    final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    final String mp3uri = cursor.getString(cursor.getColumnIndexOrThrow("mp3uri"));
    final String mp3file = cursor.getString(cursor.getColumnIndexOrThrow("mp3file"));
    final long size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
    final int bookmark = cursor.getInt(cursor.getColumnIndexOrThrow("bookmark"));
    final short completedShort = cursor.getShort(cursor.getColumnIndexOrThrow("completed"));
    final short downloadedShort = cursor.getShort(cursor.getColumnIndexOrThrow("downloaded"));
    final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
    final long pubDate = cursor.getLong(cursor.getColumnIndexOrThrow("pubdate"));
    final String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
    final String author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
    final String comments = cursor.getString(cursor.getColumnIndexOrThrow("comments"));
    final String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
    final String pubDateText = cursor.getString(cursor.getColumnIndexOrThrow("pubdatestr"));
    final int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
    final long downloadedDate = cursor.getLong(cursor.getColumnIndexOrThrow("downloadeddate"));

    final Episode mti =
        new Episode(itemId, feedId, title, mp3uri, mp3file, size, link, pubDate, pubDateText,
            category, author, comments, description, duration);

    mti.bookmarkPosition = bookmark;
    mti.completed = completedShort != 0;
    mti.downloaded = downloadedShort != 0;
    mti.downloadedDate = downloadedDate;
    mti.mediaType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
    mti.partial = cursor.getShort(cursor.getColumnIndexOrThrow("partial")) != 0;
    mti.source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
    mti.tagId = cursor.getString(cursor.getColumnIndexOrThrow("tagid"));

    return mti;
  }

  /**
   * total comes from the given count column, and newItems is total minus completed. bookmarked is
   * the number of distinct non-null bookmark values minus one. For example, bookmarks 0, 0, 1200
   * and 3400 give 3 distinct values and so 2.
   */
  private static ItemCounts readItemCounts(final Cursor cursor, final String countColumn) {
    final ItemCounts counts = new ItemCounts();
    counts.total = cursor.getInt(cursor.getColumnIndexOrThrow(countColumn));
    counts.completed = cursor.getInt(cursor.getColumnIndexOrThrow("sum(completed)"));
    counts.downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("sum(downloaded)"));
    counts.bookmarked = cursor.getInt(cursor.getColumnIndexOrThrow("count(distinct bookmark)")) - 1;
    counts.newItems = counts.total - counts.completed;

    return counts;
  }

  /**
   * Opens the first clause with "(" and every later one with ") AND ("; the caller appends the
   * last ")".
   */
  private static void appendFilterClause(final StringBuilder filter, final String toAppend) {
    if (filter.length() != 0) {
      filter.append(") AND (");
    } else {
      filter.append("(");
    }

    filter.append(toAppend);
  }
}
