/*
 * Shows the details of one episode from a list and lets the user move through it, open its link,
 * and mark it read, unread or deleted. loadFromIntent builds the list in one of two ways. Given an
 * item id, it queries the store for not-completed items ordered by pubdate and finds that id's
 * index; otherwise it reads a serialized episode list and pointer. Rendering in showFeedItemInfo
 * does nothing until mainService is non-null, and onCreate registers a
 * FeedItemInfoServiceConnection with the startup activity for that purpose. The position is saved
 * and restored across instance-state changes, and every action works on whatever getCurrentItem
 * returns for it.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.common.cache.ImageLoader;
import com.welnorex.android.acast.common.cache.StatusIconFactory;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.TimeUtils;
import com.welnorex.feed.util.Pair;

import java.io.File;
import java.util.List;

public class FeedItemInfo extends Activity implements KeyHandler {

	private static final String tag = FeedItemInfo.class.getSimpleName();

	/**
	 * Holds Episode objects, either returned by the store query or deserialized from the
	 * "feeditems" extra.
	 */
	List feedItems;
	/**
	 * While this is null, showFeedItemInfo draws nothing and download does nothing.
	 */
	MainService mainService = null;

	int position = -1;
	/**
	 * Set only by the fallback path in loadFromIntent; when present, the icon is loaded from this
	 * URL instead of the icon cache.
	 */
	private String iconUrl = null;
	private ImageLoader imageLoader = new ImageLoader();

	private StartupActivity startupActivity;
	private FeedStore feedStore;

	private ScrollView scrollView;
	private TextView titleView;
	private TextView authorView;
	private ImageView feedIconView;
	private ImageView statusIconView;
	private WebView descriptionView;
	private TextView allInfoView;

	private TextView counterView;

	final void showFeedItemInfo() {
		if (mainService != null) {
			scrollView.scrollTo(0, 0);

			Episode episode = getCurrentItem();

			if (episode == null) {
				Logger.error(tag, "Feed item not found: " + position);
				titleView.setText("No feed information found!");
			} else {

				// Viewing an episode that has no media URI marks it completed, both in memory and
				// in the store through setCompleted.
				if (episode.mediaUri == null && !episode.completed) {
					setCompleted(true);
				}

				if (iconUrl != null) {
					imageLoader.load(iconUrl, feedIconView, null, this);
				} else {
					Pair feedIcon = IconCache.INSTANCE.getFeedIcon(
							episode.feedId, episode.source, feedStore,
							getResources());
					AcastUtils.setImageFromHolder(feedIconView, feedIcon);
				}

				StatusIconFactory.instance.setStatusIcon(getResources(),
						episode, null, false, false, statusIconView);

				titleView.setText(episode.title);
				if (episode.author != null) {
					authorView.setText(episode.author);
					authorView.setVisibility(View.VISIBLE);
				} else {
					authorView.setVisibility(View.GONE);
				}

				String description = episode.description;
				if (description == null) {
					description = "No description...";
				}
				AppUtils.loadHtml(descriptionView, description);

				StringBuilder allInfoBuilder = new StringBuilder();
				if (episode.mediaUri != null) {
					allInfoBuilder.append("[Content] ")
							.append(episode.mediaUri).append("\n");
				}
				if (episode.mediaFile != null) {
					allInfoBuilder.append("[File] ").append(episode.mediaFile)
							.append("\n");
				}
				String link = episode.link;

				// The link is skipped when it equals the media URI ignoring case, so the same
				// address is not listed twice.
				if (link != null && !link.equalsIgnoreCase(episode.mediaUri)) {
					allInfoBuilder.append("[Link] ").append(link).append("\n");
				}
				// pubDate is used only to check that a date exists; the text shown comes from
				// pubDateText.
				if (episode.pubDate != 0) {
					allInfoBuilder.append("[Date] ").append(
							episode.pubDateText).append("\n");
				}

				if (episode.downloadedDate != 0) {
					allInfoBuilder.append("[DownloadDate] ").append(
							HttpUtils.formatDate(episode.downloadedDate))
							.append("\n");
				}

				// Shows the local file's current length, then a slash, then the episode's declared
				// size; File.length() gives 0 for a missing file.
				if (episode.mediaFile != null) {
					final String size = HttpUtils.formatSize(new File(
							episode.mediaFile).length(), false)
							+ "/" + HttpUtils.formatSize(episode.size, false);
					allInfoBuilder.append("[Size] ").append(size).append("\n");
				}

				if (episode.duration > 0) {
					allInfoBuilder.append("[Duration] ").append(
							TimeUtils.formatDuration(episode.duration)).append(
							"\n");
				}

				// A bookmark of 0 means playback never stopped partway, so no line is added.
				if (episode.bookmarkPosition > 0) {
					allInfoBuilder.append("[Bookmark] ").append(
							TimeUtils.formatDuration(episode.bookmarkPosition))
							.append("\n");
				}
				if (!HttpUtils.isNullOrEmpty(episode.categories)) {
					allInfoBuilder.append("[Category] ").append(
							episode.categories).append("\n");
				}

				allInfoView.setText(allInfoBuilder.append("\n\n\n"));

				// The counter is 1-based and is left unchanged when there is no list.
				if (feedItems != null) {
					counterView
							.setText((position + 1) + "/" + feedItems.size());
				}

			}
		}
	}

	private void loadFromIntent(Intent intent) {
		long feedId = intent.getLongExtra("feeditemid", -1);
		String x = "newIntent: feedid=" + feedId;

		// An explicit item id takes priority over any serialized list in the same intent.
		if (feedId != -1) {
			final String where = FeedStore.notCompletedSelection(false);
			feedItems = feedStore.queryFeedItems(where,
					"pubdate", Boolean.TRUE, Integer
							.valueOf(20));
			position = AcastUtils.indexOfItemId(feedItems, feedId);

			// The id may not be in the query result, for example when the item is already
			// completed; the view then falls back to the first item.
			if (position == -1) {
				Logger.warn(tag, "invalid position");
				position = 0;
			}
		} else {

			feedItems = (List) intent
					.getSerializableExtra("feeditems");
			position = intent.getIntExtra("feeditemsptr", -1);
		}
		// if it fails we try another strategy
		if (feedItems == null) {
			feedItems = (List) intent
					.getSerializableExtra("feeditems");
			if (feedItems != null) {
				iconUrl = intent.getStringExtra("icon");
			}

		}
	}

	/**
	 * The in-memory flag is changed before the store write; a failed write is only logged, so the
	 * two can disagree. Items with id -1 are left untouched.
	 */
	private void setCompleted(boolean completed) {
		Episode current = getCurrentItem();
		if (current != null && current.episodeId != -1) {

			current.completed = completed;
			try {
				feedStore.setFeedItemColumn(current.episodeId, "completed",
						Integer.valueOf(completed ? 1 : 0));
			} catch (Throwable e) {
				Logger.errorWithThrowable(tag, e.getMessage(), e);
			}
		}

	}

	/**
	 * A position of -1 is turned into 0 as a side effect; a null list or an out-of-range index
	 * returns null.
	 */
	final Episode getCurrentItem() {
		Episode episode = null;
		if (position == -1) {
			position = 0;
		}

		if (feedItems != null && position >= 0 && feedItems.size() > position) {
			episode = (Episode) feedItems.get(position);
		} else if (feedItems != null && position >= 0
				&& feedItems.size() > position) {
			episode = (Episode) feedItems.get(position);
		} else {
			episode = null;
		}

		return episode;
	}

	/**
	 * The item is marked completed only in memory before its file is removed, and the screen is
	 * redrawn even when there was nothing to delete.
	 */
	final void delete() {
		Episode current = getCurrentItem();
		if (current != null && current.episodeId != -1) {
			current.completed = true;
			AcastUtils.deleteItemFile(feedStore, current);
		}
		showFeedItemInfo();
	}

	/**
	 * The episode is queued only when both it and the service exist; otherwise nothing happens.
	 */
	final void download() {
		Episode current = getCurrentItem();
		// Same request as AcastUtils.downloadItem: the episode goes on the download queue.
		if (current != null && mainService != null) {
			mainService.addDownload(current.title, current.episodeId, current.mediaUri,
					current.mediaFile, current.size, current.mediaType, false);
		}
	}

	/**
	 * Playback goes through a static MainService call, so it does not wait for mainService to be
	 * bound.
	 */
	final void play() {
		Episode current = getCurrentItem();
		if (current != null) {
			MainService.playEpisode(this, current);
		}
	}

	// ---------------------------------- KeyHandler ------------------------//
	@Override
	public final boolean isSelectable() {
		return true;
	}

	@Override
	public final int getTitleResId() {
		return R.string.feediteminfo;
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
			counterView = (TextView) findViewById(R.id.counter);

			Button prevButton = (Button) findViewById(R.id.infoprev);
			// Stepping stops at index 0; the next button below stops at the last index.
			prevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position > 0) {
						position--;
						showFeedItemInfo();
					}
				}
			});

			Button browseButton = (Button) findViewById(R.id.infobrowse);
			browseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Episode currentItem = getCurrentItem();
					if (currentItem != null && currentItem.link != null) {
						AppUtils.openLink(FeedItemInfo.this,
								currentItem.link);
					}
				}
			});

			Button nextButton = (Button) findViewById(R.id.infonext);
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (feedItems != null
							&& position < feedItems.size() - 1) {
						position++;
						showFeedItemInfo();
					}
				}
			});
			AppUtils.setupWebView(this, descriptionView);
			loadFromIntent(getIntent());
			// The service callback is registered only on this successful path, after the list has
			// been loaded.
			startupActivity.addServiceCallback(new FeedItemInfoServiceConnection(this));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2, 3 and 4 are added to the submenu that AcastUtils returns; onOptionsItemSelected
		// offers each id to AcastUtils first, so an id it also handles never reaches these
		// branches.
		SubMenu opt1s = AcastUtils.addMenus(menu);

		opt1s
				.add(Menu.NONE, 2, Menu.NONE, R.string.markunread)
				.setIcon(
						android.R.drawable.ic_menu_revert);

		opt1s.add(Menu.NONE, 3, Menu.NONE, R.string.markread).setIcon(
				android.R.drawable.ic_menu_set_as);

		opt1s
				.add(Menu.NONE, 4, Menu.NONE, R.string.deleteandmarkread)
				.setIcon(
						android.R.drawable.ic_menu_close_clear_cancel);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		boolean handled = true;
		int itemid = item.getItemId();

		if (AcastUtils.handleMenuSelection(startupActivity, itemid)) {
			// Done.
		} else if (2 == itemid) {
			setCompleted(false);
			startupActivity.goBack();
		} else if (3 == itemid) {
			setCompleted(true);
			showFeedItemInfo();
		} else if (4 == itemid) {
			delete();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	/**
	 * This runs after onCreate, so a saved pointer overrides the one loadFromIntent set from the
	 * intent; it is read with the same key name as the intent extra.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		if (icicle != null) {
			position = icicle.getInt("feeditemsptr");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFeedItemInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the index is saved; the list itself is rebuilt from the intent when the activity is
		// recreated.
		outState.putInt("feeditemsptr", position);
	}
}
