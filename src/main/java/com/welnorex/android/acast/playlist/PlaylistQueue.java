/*
 * Keeps an ordered list of episodes with a current position, and persists the list as a
 * comma-joined id setting in the feed store. The constructor rebuilds the list from the
 * LASTFEEDITEMID and FEEDITEMPLAYLIST settings. Methods that add or remove episodes write the id
 * list back afterwards, except setQueue with an empty list. Replacing or clearing the queue first
 * records the old list in a history setting. Most methods synchronize on the instance, so the list
 * and the index are read and changed together.
 */
package com.welnorex.android.acast.playlist;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlaylistQueue {
    private static final String logTag = PlaylistQueue.class.getSimpleName();

    /**
     * -1 means no current episode; otherwise it is a position in items, and getCurrent checks it
     * against the size before use.
     */
    private int currentIndex = -1;

    private final LinkedList<Episode> items = new LinkedList<Episode>();

    private FeedStore dataStore;

    public PlaylistQueue(FeedStore dataStore) {
        this.dataStore = dataStore;
        Map<String, String> settings = this.dataStore.getSettings(
                new String[]{"LASTFEEDITEMID", "FEEDITEMPLAYLIST"});
        // -1L is the fallback id, and restoreQueue treats -1 as having no last episode.
        long oldLastId = HttpUtils.parseLongOrDefault(settings.get("LASTFEEDITEMID"), -1L);
        restoreQueue(HttpUtils.parseLongList(settings.get("FEEDITEMPLAYLIST")), oldLastId);
    }

    /**
     * Loads episodes for the stored ids and makes the one whose id equals lastId current.
     * Positions follow the order the store returns. If that id is not found or the index is past
     * the loaded episodes, index 0 is current.
     */
    private synchronized void restoreQueue(Long[] tids, long lastId) {
        items.clear();
        currentIndex = -1;
        // A null or empty id array leaves the queue empty with nothing current, and the store is
        // not queried.
        int len = tids != null ? tids.length : 0;
        if (len == 0) {
            currentIndex = -1;
        } else {
            List<Episode> results = dataStore.getFeedItems(tids);
            int i = 0;
            for (Episode feedItem : results) {
                // If several loaded episodes share lastId, the last one found becomes current.
                if (lastId != -1 && lastId == feedItem.episodeId) {
                    currentIndex = i;
                }
                items.offer(feedItem);
                i++;
            }
            if (currentIndex == -1 || currentIndex >= items.size()) {
                currentIndex = 0;
            }
        }
    }

    /**
     * Stores the ids of all queued episodes, in queue order, as one comma-joined setting. A store
     * failure is logged and the in-memory queue is left as it is.
     */
    private synchronized void saveQueue() {
        LinkedList<Long> idList = AcastUtils.toIdList(items);
        try {
            dataStore.setSetting("FEEDITEMPLAYLIST", (Object) HttpUtils.joinWithComma(idList));
        } catch (Exception e) {
            Logger.errorWithThrowable(logTag, e.getMessage(), e);
        }

    }

    /**
     * Puts an entry for the current list at the front of the PLAYLISTHISTORY setting, with entries
     * separated by semicolons. An empty queue writes nothing.
     */
    private synchronized void saveHistory() {
        if (!items.isEmpty()) {
            try {
                String lastHistory = dataStore.getSetting("PLAYLISTHISTORY", null);
                int size = items.size();
                Episode firstPodcast = items.getFirst();
                LinkedList<Long> idList = AcastUtils.toIdList(items);
                // Commas are stripped from the title because commas separate the title from the
                // ids. Example: three episodes, the first titled "Hi, all", with ids 4, 7 and 9,
                // give "(3) Hi all,4,7,9".
                String newHistory = "(" + size + ") " + firstPodcast.title.replace(",", "") + "," + HttpUtils.joinWithComma(idList);
                StringBuilder histBuilder = new StringBuilder(newHistory);
                if (!HttpUtils.isNullOrEmpty(lastHistory)) {
                    String[] split = HttpUtils.splitSemicolons(lastHistory);
                    for (int i = 0; i < split.length; i++) {
                        // Keeps at most the first nine earlier entries and skips blanks and any
                        // copy of the new entry. History therefore holds up to ten entries, newest
                        // first, with the new entry appearing once.
                        if(i < 9 && !HttpUtils.isNullOrEmpty(split[i]) && !newHistory.equals(split[i])) {
                            histBuilder.append(';');
                            histBuilder.append(split[i]);
                        }
                    }
                }
                dataStore.setSetting("PLAYLISTHISTORY", (Object) histBuilder.toString());
            } catch (Exception e) {
                Logger.errorWithThrowable(logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Reloads every queued episode from the store by its id. The same episode stays current if it
     * is still found; otherwise position 0 becomes current.
     */
    public final void reload() {
        Episode current = getCurrent();
        long oldLastId = current != null ? current.episodeId : -1;
        restoreQueue(getIds().toArray(new Long[0]), oldLastId);
    }

    /**
     * Replaces the episode at index with a fresh copy from the store, matched by episodeId. An
     * out-of-range index, or an id the store no longer returns, leaves the list unchanged. Nothing
     * is saved because the ids do not change.
     */
    public final void refreshItem(int index) {
        if (index >= 0 && index < items.size()) {
            Episode oldItem = items.get(index);
            if (oldItem != null) {
                Episode newItem = dataStore.getFeedItem(oldItem.episodeId);
                if (newItem != null) {
                    items.set(index, newItem);
                } else {
                    String message = "Could not fetch item with id: " + oldItem.episodeId;
                }
            }
        } else {
            String message = "Could not find item at index: " + index;
        }
    }

    /**
     * Any equal episode already queued is removed first, so the episode appears once, at the tail.
     * The current episode stays current.
     */
    public final synchronized void enqueue(Episode feedItem) {
        if (feedItem != null) {
            Episode current = getCurrent();
            items.remove(feedItem);
            items.offer(feedItem);
            // With nothing current, the head becomes current. Otherwise the current episode's
            // index is looked up again, because removing the re-added episode can shift it.
            // Example: [A,B,C] with C current at 2; enqueueing A gives [B,C,A] with C current at
            // 1.
            if (currentIndex == -1) {
                currentIndex = 0;
            } else if (current != null) {
                currentIndex = items.indexOf(current);
            }

            saveQueue();
        }
    }

    /**
     * Appends all the given episodes, even ones already queued, and keeps the current index unless
     * nothing was current, in which case the head becomes current. A null or empty list changes
     * and saves nothing.
     */
    public final synchronized void enqueueAll(List<Episode> feedItems) {
        if (feedItems != null && feedItems.size() > 0) {
            items.addAll(feedItems);
            if (currentIndex == -1) {
                currentIndex = 0;
            }

            saveQueue();
        }
    }

    /**
     * The old list is recorded in history before it is replaced. Callers must pass an index inside
     * the new list, or getCurrent returns null. A null or empty list leaves nothing current and is
     * not saved.
     */
    public final synchronized void setQueue(List<Episode> feedItems, int index) {
        saveHistory();
        items.clear();
        if (feedItems != null && feedItems.size() > 0) {
            items.addAll(feedItems);
            currentIndex = index;
            saveQueue();
        } else {
            currentIndex = -1;
        }
    }

    /**
     * Null when nothing is current or when the index is at or past the end of the list.
     */
    public final synchronized Episode getCurrent() {
        return currentIndex != -1 && items.size() > currentIndex ? items.get(currentIndex) : null;
    }

    /**
     * Removing at or before the current position moves it back one so it keeps the same episode.
     * Example: current 2, remove 1 gives current 1. Removing the current episode makes the one
     * before it current. Removing at 0 while current is 0 keeps 0, so the next episode is current.
     */
    public final synchronized void removeItem(int position) {
        if (currentIndex == -1 || position == -1) {
            Logger.warn(logTag, "clearQueueItem: Invalid position");
        } else {
            int n = items.size();
            // When the current index or the position is at or past the list size, nothing is
            // removed and nothing is saved.
            if (n > currentIndex && n > position) {
                items.remove(position);
                if (currentIndex >= position && currentIndex > 0) {
                    currentIndex--;
                }
                saveQueue();
            }
        }
    }

    /**
     * LinkedList.offer also appends at the tail, so this behaves like enqueue: the episode moves
     * to the end, the current episode stays current, and the list is saved.
     */
    public final synchronized void enqueueLast(Episode feedItem) {
        if (feedItem != null) {
            Episode current = getCurrent();
            items.remove(feedItem);
            items.addLast(feedItem);
            if (currentIndex == -1) {
                currentIndex = 0;
            } else if (current != null) {
                currentIndex = items.indexOf(current);
            }

            saveQueue();
        }
    }

    /**
     * Reports empty whenever nothing is current, even if episodes are still stored.
     */
    public final boolean isEmpty() {
        return currentIndex == -1 || items.size() == 0;
    }

    /**
     * An index at or past the list size is rejected with false; otherwise the position changes and
     * nothing is saved.
     */
    public final boolean setCurrentIndex(int currentIndex) {
        if(items.size() <= currentIndex) {
            return false;
        } else {
            this.currentIndex = currentIndex;
            return true;
        }
    }

    public final synchronized int getLastIndex() {
        int n = items.size();
        return n == 0 ? -1 : n - 1;
    }

    /**
     * Advances one position and returns that episode; from -1 it moves to the head. At the last
     * position the index stays put and null is returned to mark the end. Example: with three
     * episodes and current 2, it returns null and current stays 2.
     */
    public final synchronized Episode next() {
        Episode item;
        int n = items.size();
        if (n == 0) {
            currentIndex = -1;
            item = null;
        } else {
            if (currentIndex < n - 1) {
                currentIndex++;
                item = items.get(currentIndex);
            } else {
                currentIndex = n - 1;
                item = null;
            }

        }
        return item;
    }

    public final synchronized Episode first() {
        Episode item;
        int n = items.size();
        if (n == 0) {
            currentIndex = -1;
            item = null;
        } else {
            currentIndex = 0;
            item = items.get(currentIndex);
        }
        return item;
    }

    /**
     * Moves back one position unless already at 0, then returns the episode there, so at the head
     * it returns the head again.
     */
    public final synchronized Episode previous() {
        Episode item;
        int n = items.size();
        if (n == 0) {
            currentIndex = -1;
            item = null;
        } else {
            if (currentIndex > 0) {
                currentIndex--;
            }
            item = items.get(currentIndex);
        }

        return item;
    }

    /**
     * History is saved before clearing so that the old list is recorded; the empty id list is then
     * written to the store.
     */
    public final synchronized void clear() {
        saveHistory();
        currentIndex = -1;
        items.clear();
        saveQueue();
    }

    /**
     * Builds a new list on each call, in queue order, so callers can change it without affecting
     * the queue.
     */
    public final synchronized List<Long> getIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Episode item : items) {
            ids.add(item.episodeId);
        }
        return ids;
    }

}
