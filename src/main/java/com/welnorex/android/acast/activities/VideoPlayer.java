/*
 * Plays a sequence of feed items full screen in landscape, taking the item ids and a start index
 * from the launching intent or from saved state. Each onResume calls playCurrent, which saves the
 * previous item's position, loads the item at itemIndex from FeedStore, picks its local file or
 * remote URI and starts the VideoView at the stored bookmark. When an item completes, the index
 * advances and the next item plays; once the index passes the end, the activity finishes.
 * Positions are also saved on pause and on low memory.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;

import java.io.Serializable;
import java.util.List;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private static final String TAG = VideoPlayer.class.getSimpleName();

	private FeedStore feedStore;

	private Episode currentItem;

	/**
	 * -1 means no start index was given, and playCurrent then finishes the activity at once.
	 */
	private int itemIndex = -1;

	private VideoView videoView;

	private List feedItemIds;
	
	private void playCurrent() {

		savePosition();
		int itemIdSize = feedItemIds.size();
		// An index out of range ends playback. For a list of 3 ids, index 3 (reached after the
		// last item completes) finishes the activity.
		if (itemIndex >= itemIdSize || itemIndex == -1) {
			finish();
			return;
		}
		Long id = (Long) feedItemIds.get(itemIndex);
		currentItem = feedStore.getFeedItem(id.longValue());
		if (currentItem == null) {
			Logger.error(TAG, "No feed item found!");
			AppUtils.showLongToastText(
					VideoPlayer.this,
					"No video found!");
			finish();
			return;
		}
		String path;
		// Items that are not downloaded stream from mediaUri; downloaded items play from
		// mediaFile.
		if (!currentItem.downloaded) {
			path = currentItem.mediaUri;
		}
		else {
			path = currentItem.mediaFile;
		}
		if (path == null) {
			Logger.error(TAG, "Path is null!");
			AppUtils.showShortToastText(VideoPlayer.this, "Path is null!");
			finish();
			return;
		}
		try {
			// A network URL is parsed into a Uri; anything else is treated as a file path.
			if (URLUtil.isNetworkUrl(path)) {
				videoView.setVideoURI(Uri.parse(path));
			}
			else {
				videoView.setVideoPath(path);
			}
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			// Seeks to the stored bookmark so playback resumes where savePosition left it; a
			// bookmark of 0 starts from the beginning.
			videoView.seekTo(currentItem.bookmarkPosition);
			videoView.setKeepScreenOn(true);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(VideoPlayer.this);
			if (!videoView.isPlaying()) {
				videoView.start();
			}
		}
		catch (Throwable t) {
			Logger.errorWithThrowable(TAG, t.getMessage(), t);
			AppUtils.showLongToastText(VideoPlayer.this, t.getMessage());
		}
	}

	private void loadFromIntent(Intent intent) {
		// Load ids from intent if available
		itemIndex = intent.getIntExtra("feeditemsptr", -1);
		feedItemIds = (List) intent.getSerializableExtra("feeditemids");
	}

	private void savePosition() {
		if (currentItem != null && videoView != null) {
			int currentPosition = videoView.getCurrentPosition();
			int duration = videoView.getDuration();
			// Save position
			if (currentPosition != 0 && duration != -1) {
				// Within 10 seconds of the end counts as finished. With a duration of 600000 ms, a
				// position of 595000 marks the item completed with bookmark 0, while a position of
				// 300000 stores 300000 as the bookmark.
				if (duration - currentPosition < 10000) {
					currentItem.completed = true;
					currentItem.bookmarkPosition = 0;
					feedStore.updateFeedItemState(currentItem);
				}
				else {
					this.currentItem.bookmarkPosition = currentPosition;
					if (this.currentItem.bookmarkPosition > 0) {
						feedStore.updateFeedItemState(currentItem);
					}
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.debug(TAG,
				"onCompletion mp=" + (mp != null));
		// playCurrent saves the finished item before loading the next one, and its near-end
		// position marks it completed.
		itemIndex++;
		playCurrent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Remove notification bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Get application object
		ACastApplication application = AcastUtils.getAcastApplication(this);
		feedStore = application.database;

		// Setup UI
		setContentView(R.layout.videoplayer);
		videoView = (VideoView) findViewById(R.id.surface);

		loadFromIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.debug(TAG, "onLowMemory");
		// Saves only while a video is playing.
		if (videoView.isPlaying()) {
			savePosition();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the new list and index are loaded here; playback starts when onResume calls
		// playCurrent.
		loadFromIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		savePosition();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		Logger.debug(TAG, "onPrepared");
		if (!videoView.isPlaying()) {
			videoView.start();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		// Uses the same keys as the intent extras, as written in onSaveInstanceState.
		itemIndex = bundle.getInt("feeditemsptr", -1);
		feedItemIds = (List) bundle.getSerializable("feeditemids");
	}

	@Override
	protected void onResume() {
		super.onResume();
		playCurrent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("feeditemsptr", itemIndex);
		outState.putSerializable("feeditemids", (Serializable) feedItemIds);
	}

}
