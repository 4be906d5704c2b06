package com.welnorex.android.acast.feedlist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.activities.StartupActivity;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.podcast.TimeUtils;

/**
 * Binds the player bar to MainService. A ProgressWorker polls service state into the item state,
 * which is then pushed onto the views.
 */
public class PlayerController implements SelectionListener {
	private static final String TAG = PlayerController.class.getSimpleName();
	
	private StartupActivity activity;
	private MainService service;
	private FeedStore database;
	ItemState state = new ItemState();

	private TextView titleView;
	TextView durationView;
	private ImageButton playPauseButton;
	private SeekBar seekBar;
	private LinearLayout topLayout;
	private RelativeLayout bottomLayout;
	private ProgressWorker settingsTimer;
	boolean visible = true;
	private ImageView hideButton;
	private boolean hidden = false;
	
	public PlayerController(final StartupActivity activity) {
		Logger.debug(TAG, "PlayerController()");
		this.activity = activity;
		settingsTimer = new ProgressWorker(TAG, this.activity, this, true);
		
		ACastApplication ctx = AcastUtils.getAcastApplication(activity);
		database = ctx.database;
		// The stored setting is inverted: "true" means the controls start hidden.
		visible = !database.getBooleanSetting("PLAYERINVISIBLE");

		titleView = (TextView) activity.findViewById(R.id.playertitle);
		durationView = (TextView) activity.findViewById(R.id.duration);
		playPauseButton = (ImageButton) activity.findViewById(R.id.playpause);		
		playPauseButton.setOnClickListener(new ServiceStopClickListener(this, activity));
		
		ImageButton prev = (ImageButton) activity.findViewById(R.id.rewind);
		prev.setOnClickListener(new ServiceStartClickListener(this, activity));		
		prev.setOnLongClickListener(new ServiceSecondLongClickListener(this, activity));
		
		ImageButton forward = (ImageButton) activity.findViewById(R.id.forward);
		forward.setOnClickListener(new ServiceToggleClickListener(this, activity));
		forward.setOnLongClickListener(new ServiceLongClickListener(this, activity));
		
		ImageButton next = (ImageButton) activity.findViewById(R.id.next);
		next.setOnClickListener(new ServiceClickListener(this, activity));

		seekBar = (SeekBar) activity.findViewById(R.id.seekbar);		
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, activity));
	
		topLayout = (LinearLayout) activity.findViewById(R.id.playertoplayout);
		bottomLayout = (RelativeLayout) activity.findViewById(R.id.playerbottomlayout);
		
		hideButton = (ImageView) activity.findViewById(R.id.hide); 
		hideButton.setOnClickListener(new ToggleClickListener(this));
		hideButton.bringToFront();
		
		activity.registerForContextMenu(hideButton);
		hideButton.setOnCreateContextMenuListener(new EmptyContextMenuListener(this));
	}
	
	public final void setService(final MainService s) {
		this.service = s;  
	}

	@Override
	public final boolean isEnabled() {
		try {
			// With no service or database, or while finishing, nothing is drawn and false is
			// returned.
			if (service == null || database == null || activity.isFinishing()) {
				return false;
			}
			
			// The seek bar and text show count against index, e.g. "1:05/3:20"; the seek bar max
			// is updated only when details exist.
			this.seekBar.setProgress(this.state.count);
						
			String msg = TimeUtils.formatDuration(this.state.count)
			  + "/" 
			  + TimeUtils.formatDuration(this.state.index);
			
			if (msg != null) {
				this.durationView.setText(msg);
			}
			
			if (this.state.flag) {
				this.playPauseButton.setImageResource(R.drawable.small_pause);
			} else {
				this.playPauseButton.setImageResource(R.drawable.small_play);
			}
			
			if (this.state.details == null) {
				this.titleView.setText("");
			} else {
				this.titleView.setText(this.state.details.title);	
				this.seekBar.setMax(this.state.index);
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
		}
		// Exceptions are logged and still count as success.
		return true;
	}

	@Override
	public final boolean setEnabled(final boolean forceUpdate) {
		try {
			if (service == null || database == null || activity.isFinishing()) {
				return false;
			}
			
			int count = service.getDownloadCount();
			// A positive download count takes precedence over the saved item position; with
			// neither, the count is 0.
			this.state.count = (count > 0) ? count
					: this.state.details != null ? this.state.details.bookmarkPosition : 0;

			long newStartTime = service.getPlaybackPosition();
			boolean newPlaying = service.isPlaying();
			
			// Item details and the index are refreshed only on a forced update or when the
			// position or playing state changed.
			if (forceUpdate || this.state.startTime != newStartTime || newPlaying != this.state.flag) {
				this.state.startTime = newStartTime;
				this.state.flag = newPlaying;
				
				if (this.state.details == null || this.state.startTime != -1 ||
				  this.state.details.episodeId != this.state.startTime) {					
					this.state.details = this.database.getFeedItem(this.state.startTime);
				}
				
				int queueSize = service.getQueueSize();
				// A positive queue size takes precedence over the item duration.
				this.state.index = (queueSize > 0) ? queueSize
						: this.state.details != null ? this.state.details.duration : 0;
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
		}
		return true;
	}

	public final void showControls() {
		this.settingsTimer.awaitReady();
		// Refreshes every 1000 ms.
		this.settingsTimer.startAutoRefresh(1000L);
		setControlsVisible(visible);
	}
	
	public final void setControlsVisible(boolean newVisible) {
		// While hidden, the call neither changes the layouts nor saves the setting.
		if (!hidden) {
		  final int mode = newVisible ? View.VISIBLE : View.GONE;
		  this.topLayout.setVisibility(mode);
		  this.bottomLayout.setVisibility(mode);
		  // Saved as the inverse string, matching the read in the constructor.
		  settingsTimer.postSetting("PLAYERINVISIBLE",
			"" + !newVisible, database);
		}
	}
	
	public final void cancelTimer() {
        this.settingsTimer.stopAutoRefresh();
	}

	public final void setHidden(final boolean newHidden) {
		this.hidden = newHidden;
		
		if (newHidden) {
			hideButton.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			
		} else {
			hideButton.setVisibility(View.VISIBLE);
			// Unhiding restores the layouts to the last saved visibility.
			int newMode = visible ? View.VISIBLE : View.GONE;
			topLayout.setVisibility(newMode);
			bottomLayout.setVisibility(newMode);
		}
	}

	public final void release() {
		AcastUtils.releaseResources(settingsTimer);
		// Clearing these makes every later poll return false.
		database = null;
		service = null;
	}

	public final void onPlayingChanged(final boolean playing) {
		String msg = "onMediaTrackToggle playing=" + playing;
	
		this.settingsTimer.awaitReady();
	}
}
