/*
 * Launches FeedAdd's background jobs. Each launch method, except the OPML export, first shows a
 * ProgressDialog stored in activity.progressDialog, then posts a task object to the single Worker
 * made here. Each task gets this instance, so it can reach the activity and the worker. showResult
 * brings results back by running NotifyDataSetChangedTask on the UI thread, and filterResults
 * prunes activity.searches in place. Only the two import paths take the activity's wake lock
 * before starting.
 */
package com.welnorex.android.acast.activities;

import android.app.ProgressDialog;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Worker;
import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;

import java.util.Iterator;

final class FeedAddTasks {
    final FeedAdd activity;
    Worker worker;

    FeedAddTasks(FeedAdd activity) {
        this.activity = activity;
        this.worker = new Worker(FeedAdd.TAG, true);
    }

    // drops every result whose uri, title and description all miss the filter text
    static void filterResults(FeedAddTasks tasks) {
        // An empty or null filter leaves the list untouched. Otherwise a toast tells the user the
        // filter is on.
        final String filter = tasks.activity.searchInput.getText().toString();
        if (!HttpUtils.isNullOrEmpty(filter)) {
            AppUtils.showShortToastText(tasks.activity,
                    HttpUtils.concat(tasks.activity.getString(R.string.filteringon), filter));
            final String lowerFilter = filter.toLowerCase();
            // Removing through the iterator avoids ConcurrentModificationException. Because the
            // list shrinks in place, the adapter sees the new size only after a notify, such as
            // the one showResult posts.
            final Iterator iterator = tasks.activity.searches.iterator();
            while (iterator.hasNext()) {
                final FeedEntry feedEntry = (FeedEntry) iterator.next();
                // && binds tighter than ||, so a null field only fails its own test. Example:
                // filter "Talk", url null, title "Tech talk": the title test matches and the entry
                // is kept.
                if (feedEntry.url != null && feedEntry.url.toLowerCase().contains(lowerFilter)
                        || feedEntry.title != null && feedEntry.title.toLowerCase().contains(lowerFilter)
                        || feedEntry.description != null && feedEntry.description.toLowerCase().contains(lowerFilter)) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    public void startLocalImport() {
        // The wake lock is taken before the dialog and the posting, so it is held while the import
        // task runs.
        activity.acquireWakeLock();
        // The last two arguments make the dialog not indeterminate and cancelable with the back
        // key.
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.importlocalopml),
                activity.getString(R.string.importing), false, true);
        worker.post(new LocalOpmlImportTask(this));
    }

    public void searchFeeds(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.searching),
                HttpUtils.concat(activity.getString(R.string.searchingfor), q), false, true);
        worker.post(new SubscriptionSearchTask(this, q));
    }

    public void loadFeedUrl(final String uri, final String mime) {
        // Uses the three-argument ProgressDialog.show, so this dialog has a literal title and,
        // unlike the others, cannot be cancelled.
        activity.progressDialog = ProgressDialog.show(activity, "Loading", uri);
        worker.post(new FeedItemFetchRunnable(this, uri, mime));
    }

    public void exportLocalOpml() {
        // The export posts its task straight away without showing a progress dialog.
        worker.post(new LocalOpmlExportConfirmRunnable(this));
    }

    public void searchPodcasts(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.searching),
                HttpUtils.concat(activity.getString(R.string.searchingfor), q), false, true);
        worker.post(new AcastSearchTask(this, q));
    }

    public void searchPodgrove(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.podgrove),
                HttpUtils.concat(activity.getString(R.string.searchingfor), q), false, true);
        worker.post(new PodgroveSearchTask(this, q));
    }

    public void searchDigitalPodcast(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.digitalpodcast),
                HttpUtils.concat(activity.getString(R.string.searchingfor), q), false, true);
        worker.post(new DigitalPodcastSearchTask(this, q));
    }

    public void searchPodcastService(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.podcastsearchservice),
                HttpUtils.concat(activity.getString(R.string.searchingfor), q), false, true);
        worker.post(new PodcastSearchServiceTask(this, q));
    }

    public void searchTwitter(final String q) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.twitter), activity.getString(R.string.searchingfor)
                + q, false, true);
        worker.post(new TwitterSearchTask(this, q));
    }

    public void loadUri(final String uri) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.loading), HttpUtils.concat(activity.getString(R.string.loading),
                " ", uri), false, true);
        worker.post(new AtomFeedTask(this, uri));
    }

    public void importOpmlFile(final String uri) {
        activity.acquireWakeLock();
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.importing), HttpUtils.concat(activity.getString(R.string.opml),
                uri), false, true);
        worker.post(new OpmlUrlImportTask(this, uri));
    }

    public void importDirectory(final String uri) {
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.importing), HttpUtils.concat(activity
                .getString(R.string.directory), uri), false, true);
        worker.post(new LocalFileImportRunnable(this, uri));
    }

    public void showResult(final String dir) {
        // The adapter must be notified on the UI thread, so the notify task is queued there. dir
        // is passed through to that task.
        activity.runOnUiThread(new NotifyDataSetChangedTask(this, dir));
    }
}
