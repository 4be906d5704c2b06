/*
 * Shows the details of one feed picked from a list of feed-id/guid pairs that arrives in the
 * launching intent, and lets the user step through that list or open the feed's link. onCreate
 * binds the views and wires the previous, browse and next buttons, then loadFromIntent stores the
 * list and the current index. onResume calls showFeedInfo, which asks getCurrentFeed for the entry
 * at that index and fills every view from it. The fields feedIdPairs and position are the only
 * navigation state, and they are shared by rendering, stepping and browsing.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

import java.util.List;

public class FeedInfo extends Activity implements KeyHandler {

	private static final String tag = FeedInfo.class.getSimpleName();

	/**
	 * Each element is a Pair whose first value is a Long feed id and whose second is a String
	 * guid, or null for a plain feed.
	 */
	List feedIdPairs;
	/**
	 * Index into feedIdPairs; -1 means unset, and getCurrentFeed changes it to 0 the first time it
	 * runs.
	 */
	int position = -1;

	private StartupActivity startupActivity;
	private FeedStore feedStore;

	private ScrollView scrollView;
	private TextView titleView;
	private TextView authorView;
	private ImageView feedIconView;
	private ImageView statusIconView;
	private WebView descriptionView;
	private TextView allInfoView;
	private RatingBar ratingBar;
	private TextView counterView;

	/**
	 * When no feed is found, only the title text is replaced, so the other views keep whatever the
	 * previous feed put there.
	 */
	final void showFeedInfo() {
		scrollView.scrollTo(0, 0);

		Feed feed = getCurrentFeed();

		if (feed == null) {
			Logger.error(tag, "Feed not found: " + position);
			titleView.setText("No feed information found!");
		} else {
			IconCache.INSTANCE.setIconView(feed.id, FeedUtils
					.getChannelTitle(feed), feedIconView);

			if (feed.onlyCharging) {
				statusIconView.setImageResource(android.R.drawable.star_big_on);
			} else {
				statusIconView
						.setImageResource(android.R.drawable.star_big_off);
			}

			titleView.setText(feed.getDisplayTitle());
			if (feed.author != null) {
				authorView.setText(feed.author);
				authorView.setVisibility(View.VISIBLE);
			} else {
				authorView.setVisibility(View.GONE);
			}

			String description = feed.description;
			if (description == null) {
				description = "No description...";
			}
			AppUtils.loadHtml(descriptionView, description);

			StringBuilder allInfoBuilder = new StringBuilder();
			if (feed.author != null) {
				allInfoBuilder.append("[Content] ").append(feed.author).append(
						"\n");
			}
			String link = feed.link;

			// The link is left out when it equals the author ignoring case; for reader feeds
			// getCurrentFeed copies the feed URL into author, so the same address would otherwise
			// appear twice.
			if (link != null && !link.equalsIgnoreCase(feed.author)) {
				allInfoBuilder.append("[Link] ").append(link).append("\n");
			}
			// A date of 0 is treated as unknown and gets no line.
			if (feed.pubDate != 0) {
				allInfoBuilder.append("[Date] ").append(
						HttpUtils.formatDate(feed.pubDate)).append("\n");
			}
			if (feed.updateDate != 0) {
				allInfoBuilder.append("[LastUpdate] ").append(
						HttpUtils.formatDate(feed.updateDate)).append("\n");
			}

			// Disk usage is shown only when counts has been set, not based on diskUsage itself.
			if (feed.counts != null) {
				allInfoBuilder.append("[DiskUsage] ").
						append(HttpUtils.formatSize(feed.diskUsage, true)).append(
						"\n");
			}

			if (!HttpUtils.isNullOrEmpty(feed.category)) {
				allInfoBuilder.append("[Categories] ").append(feed.category)
						.append("\n");
			}
			// Auto download is shown as the inverse of the inactive flag.
			allInfoBuilder.append("[Auto download] ").append(
					!feed.inactive).append("\n");
			allInfoView.setText(allInfoBuilder.append("\n\n\n"));

			// Rating is boxed, so it is null-checked before being compared; a null, zero or
			// negative rating hides the bar.
			if (feed.rating != null && feed.rating > 0) {
				ratingBar.setRating(feed.rating);
				ratingBar.setVisibility(View.VISIBLE);
			} else {
				ratingBar.setVisibility(View.GONE);
			}

			// The counter is 1-based, so position 2 in a list of 5 pairs shows "3/5".
			counterView.setText((position + 1) + "/" + feedIdPairs.size());
		}
	}

	/**
	 * A missing pointer extra gives -1, which getCurrentFeed later treats as 0; the screen is
	 * redrawn by the onResume that follows.
	 */
	private void loadFromIntent(Intent intent) {
		feedIdPairs = (List) intent
				.getSerializableExtra("feedidpairs");
		position = intent.getIntExtra("feedidpairsptr", -1);
	}

	/**
	 * The feed is read from the store again on each call, so showFeedInfo and browse each trigger
	 * their own lookup.
	 */
	final Feed getCurrentFeed() {
		Feed feed = null;
		if (position == -1) {
			position = 0;
		}

		// A null list or an index outside 0..size-1 yields null, which the callers handle.
		if (feedIdPairs == null || position < 0
				|| feedIdPairs.size() <= position) {
			feed = null;
		} else {
			Pair pair = (Pair) feedIdPairs.get(position);
			Long feedId = (Long) pair.first;
			String guid = (String) pair.second;
			feed = feedStore.getFeed(((Long) pair.first).longValue());
			// Without a guid, the counts come from a map keyed by feed id; with a guid, the stored
			// reader summary's title, icon, URL, link and labels replace the feed's own fields.
			if (guid == null) {
				// counts are looked up by feed id
				feed.counts = feedStore
						.getItemCountsByFeed((Long) pair.first).get(pair.first);
			} else {
				FeedSummary googleReaderFeed = feedStore.getGoogleReaderFeed(
						feedId.longValue(), guid);
				if (googleReaderFeed != null) {
					feed.title = googleReaderFeed.title;
					feed.icon = googleReaderFeed.iconPath;
					feed.author = googleReaderFeed.feedUrl;
					feed.link = googleReaderFeed.link;
					feed.category = googleReaderFeed.labels;

				}
			}
		}

		return feed;
	}

	/**
	 * Stops at index 0, so pressing previous on the first entry does nothing.
	 */
	final void showPrevious() {
		if (position > 0) {
			position--;
			showFeedInfo();
		}
	}

	final void browse() {
		Feed feed = getCurrentFeed();
		if (feed != null && feed.link != null) {
			AppUtils.openLink(FeedInfo.this, feed.link);
		}
	}

	/**
	 * Stops at the last index; a null list makes this a no-op.
	 */
	final void showNext() {
		if (feedIdPairs != null
				&& position < feedIdPairs.size() - 1) {
			position++;
			showFeedInfo();
		}
	}

	// ---------------------------------- KeyHandler ------------------------//
	@Override
	public final boolean isSelectable() {
		return true;
	}

	@Override
	public final int getTitleResId() {
		return R.string.feedinfo;
	}

	@Override
	public final View.OnKeyListener getKeyListener() {
		return null;
	}

	@Override
	public final boolean hidesPlayerBar() {
		return false;
	}

	// --------------------------------- Activity ---------------------------//
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		startupActivity = AcastUtils.getStartupActivity(this);
		// Without a startup activity, the shortcut message is shown and none of the views or the
		// store are set up.
		if (startupActivity == null) {
			AcastUtils.showShortcutAddedAndFinish(this);
		} else {
			feedStore = AcastUtils.getAcastApplication(this).database;
			setContentView(R.layout.info);

			scrollView = (ScrollView) findViewById(R.id.scroll);
			titleView = (TextView) findViewById(R.id.title);
			authorView = (TextView) findViewById(R.id.author);
			feedIconView = (ImageView) findViewById(R.id.feedicon);
			statusIconView = (ImageView) findViewById(R.id.statusicon);
			descriptionView = (WebView) findViewById(R.id.description);
			allInfoView = (TextView) findViewById(R.id.allinfo);
			ratingBar = (RatingBar) findViewById(R.id.ratingbar);
			counterView = (TextView) findViewById(R.id.counter);

			Button prevButton = (Button) findViewById(R.id.infoprev);
			prevButton.setOnClickListener(new FeedInfoPreviousClickListener(this));

			Button browseButton = (Button) findViewById(R.id.infobrowse);
			browseButton.setOnClickListener(new FeedInfoBrowseClickListener(this));
			Button nextButton = (Button) findViewById(R.id.infonext);
			nextButton.setOnClickListener(new FeedInfoNextClickListener(this));
			// The web view is configured before any description is loaded into it by showFeedInfo.
			AppUtils.setupWebView(this, descriptionView);
			loadFromIntent(getIntent());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AcastUtils.addMenus(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AcastUtils gets the first chance at the key; only keys it declines reach the default
		// Activity handling.
		return AcastUtils.handleKeyDown(this, keyCode) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadFromIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		// Menu selections are resolved against the startup activity, not this one.
		return AcastUtils.handleMenuSelection(startupActivity, itemid) ? true
				: super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drawing happens here, not in onCreate or onNewIntent, so both a first launch and a new
		// intent are rendered on resume.
		showFeedInfo();
	}
}
