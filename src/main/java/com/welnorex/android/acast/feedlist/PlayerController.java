/*
 * Drives the compact player bar in the startup activity. It wires the play, rewind, forward, next,
 * seek and hide controls to listener objects and keeps an ItemState snapshot of the playback
 * service. loadState copies position, item, playing flag and duration from the service and
 * database into that snapshot, and updateViews draws it. A ProgressWorker built with this object
 * is started by showControls with a 1000 ms auto-refresh. Both methods return false until
 * setService supplies a service, and again after release.
 */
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

public class PlayerController implements SelectionListener {
	private static final String TAG = PlayerController.class.getSimpleName();
	
	private StartupActivity activity;
	private MainService service;
	private FeedStore database;
	/**
	 * Snapshot shared between loadState, which writes it, and updateViews, which reads it.
	 */
	ItemState state = new ItemState();

	private TextView titleView;
	TextView durationView;
	private ImageButton playPauseButton;
	private SeekBar seekBar;
	private LinearLayout topLayout;
	private RelativeLayout bottomLayout;
	private ProgressWorker updater;
	/**
	 * The user's choice to show the controls, loaded as the inverse of the PLAYERINVISIBLE
	 * setting.
	 */
	boolean visible = true;
	private ImageView hideButton;
	/**
	 * When true, the layouts stay gone whatever visible says, and setControlsVisible does nothing.
	 */
	private boolean hidden = false;
	
	public PlayerController(final StartupActivity activity) {
		Logger.debug(TAG, "PlayerController()");
		this.activity = activity;
		updater = new ProgressWorker(TAG, this.activity, this, true);
		
		ACastApplication ctx = AcastUtils.getAcastApplication(activity);
		database = ctx.database;
		visible = !database.getBooleanSetting("PLAYERINVISIBLE");

		titleView = (TextView) activity.findViewById(R.id.playertitle);
		durationView = (TextView) activity.findViewById(R.id.duration);
		playPauseButton = (ImageButton) activity.findViewById(R.id.playpause);		
		// Each listener receives this controller and the activity; which service action a button
		// triggers is decided inside those listener classes.
		playPauseButton.setOnClickListener(new ServiceStopClickListener(this, activity));
		
		ImageButton rewind = (ImageButton) activity.findViewById(R.id.rewind);
		rewind.setOnClickListener(new ServiceStartClickListener(this, activity));		
		rewind.setOnLongClickListener(new ServiceSecondLongClickListener(this, activity));
		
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
		// Raised above its sibling views so the player layouts do not cover it.
		hideButton.bringToFront();
		
		// A long press on the hide button opens a context menu built by EmptyContextMenuListener.
		activity.registerForContextMenu(hideButton);
		hideButton.setOnCreateContextMenuListener(new EmptyContextMenuListener(this));
	}
	
	public final void setService(final MainService s) {
		this.service = s;  
	}

	@Override
	public final boolean updateViews() {
		try {
			// Returns false with no service or database, including after release, or when the
			// activity is finishing. Any later exception is logged, and the method still returns
			// true.
			if (service == null || database == null || activity.isFinishing()) {
				return false;
			}
			
			// The seek bar and text show position against duration, e.g. "1:05/3:20"; the seek bar
			// max is updated only when the episode exists.
			this.seekBar.setProgress(this.state.position);
						
			String msg = TimeUtils.formatDuration(this.state.position)
			  + "/" 
			  + TimeUtils.formatDuration(this.state.duration);
			
			if (msg != null) {
				this.durationView.setText(msg);
			}
			
			if (this.state.playing) {
				this.playPauseButton.setImageResource(R.drawable.small_pause);
			} else {
				this.playPauseButton.setImageResource(R.drawable.small_play);
			}
			
			if (this.state.episode == null) {
				this.titleView.setText("");
			} else {
				this.titleView.setText(this.state.episode.title);	
				this.seekBar.setMax(this.state.duration);
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
		}
		return true;
	}

	@Override
	public final boolean loadState(final boolean forceUpdate) {
		try {
			if (service == null || database == null || activity.isFinishing()) {
				return false;
			}
			
			// The position is refreshed on every call, unlike the episode and duration below.
			int position = service.getPosition();
			// A positive service position takes precedence over the episode's saved bookmark; with
			// neither, the position is 0.
			this.state.position = (position > 0) ? position
					: this.state.episode != null ? this.state.episode.bookmarkPosition : 0;

			long newItemId = service.getCurrentItemId();
			boolean newPlaying = service.isPlaying();
			
			// The episode and the duration are refreshed only on a forced update or when the
			// item or playing state changed.
			if (forceUpdate || this.state.itemId != newItemId || newPlaying != this.state.playing) {
				this.state.itemId = newItemId;
				this.state.playing = newPlaying;
				
				// The episode is reloaded when none is cached, when the item id is not -1, or when
				// the cached episode's id differs. For example, itemId 42 always reloads, while
				// itemId -1 with a cached episode whose id is -1 keeps that episode.
				if (this.state.episode == null || this.state.itemId != -1 ||
				  this.state.episode.episodeId != this.state.itemId) {					
					this.state.episode = this.database.getFeedItem(this.state.itemId);
				}
				
				int duration = service.getDuration();
				// A positive service duration takes precedence over the episode's duration.
				this.state.duration = (duration > 0) ? duration
						: this.state.episode != null ? this.state.episode.duration : 0;
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
		}
		return true;
	}

	/**
	 * awaitReady comes before startAutoRefresh. Applying the saved visibility afterwards also
	 * writes the setting back, unless the controls are hidden.
	 */
	public final void showControls() {
		this.updater.awaitReady();
		this.updater.startAutoRefresh(1000L);
		setControlsVisible(visible);
	}
	
	/**
	 * Shows or hides both layouts and saves the inverse as PLAYERINVISIBLE; for example, false
	 * saves "true". The visible field itself is not changed, and the whole call is skipped while
	 * hidden.
	 */
	public final void setControlsVisible(boolean newVisible) {
		if (!hidden) {
		  final int mode = newVisible ? View.VISIBLE : View.GONE;
		  this.topLayout.setVisibility(mode);
		  this.bottomLayout.setVisibility(mode);
		  updater.postSetting("PLAYERINVISIBLE",
			"" + !newVisible, database);
		}
	}
	
	public final void cancelTimer() {
        this.updater.stopAutoRefresh();
	}

	/**
	 * Hiding also removes the hide button. Unhiding sets the layouts from the visible field, not
	 * from their last shown state.
	 */
	public final void setHidden(final boolean newHidden) {
		this.hidden = newHidden;
		
		if (newHidden) {
			hideButton.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			
		} else {
			hideButton.setVisibility(View.VISIBLE);
			int newMode = visible ? View.VISIBLE : View.GONE;
			topLayout.setVisibility(newMode);
			bottomLayout.setVisibility(newMode);
		}
	}

	/**
	 * After this, loadState and updateViews return false, because database and service are null.
	 */
	public final void release() {
		AcastUtils.releaseResources(updater);
		database = null;
		service = null;
	}

	/**
	 * Only waits for the updater; state.playing is refreshed from the service in loadState, not
	 * from this argument.
	 */
	public final void onPlayingChanged(final boolean playing) {
	
		this.updater.awaitReady();
	}
}
