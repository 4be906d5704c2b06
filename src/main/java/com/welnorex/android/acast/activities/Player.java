/*
 * Playback screen that mirrors the state of MainService. Each tick of the progress worker, started
 * with a 1000 ms interval in onResume, leads to updateViews. It compares the service's current
 * item id and playing flag with playState. When they differ, it reloads the episode, icon, texts,
 * button, duration and position. When they match, it only advances the position. mainService is
 * filled in through the service connection registered with the startup activity, and until it is
 * set, updateViews and loadState return false. loadState(true) sets the cached item id to -1 so
 * the next update reloads everything. The state listener is attached in onResume and detached in
 * onPause.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ProgressWorker;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.list.SelectionListener;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;
import com.welnorex.android.acast.services.main.ServiceListener;
import com.welnorex.feed.model.Episode;
import com.welnorex.podcast.TimeUtils;
import com.welnorex.feed.util.Pair;

import java.util.Arrays;

/**
 * Activity for the main podcast player screen.
 */
public class Player extends Activity implements KeyHandler, SelectionListener
{
  static final String TAG = Player.class.getSimpleName();

  /** Activity for startup processing. */
  StartupActivity startup;

  /** Main service for playback. */
  MainService mainService;

  /** Database connection for various statements. */
  private FeedStore database;

  /** Application settings. */
  private SharedPreferences prefs;

  // ------------
  // Player views
  // ------------

  private TextView durationView;
  private ImageView iconView;
  private TextView titleView;
  private TextView authorView;
  private SeekBar seekBar;

  /** Play/pause button. */
  ImageButton playPauseButton;

  // ------------
  // Player state
  // ------------

  /** Player preferences and state. */
  PlayerFlags playerFlags = new PlayerFlags();

  /** Current podcast item and state. */
  ItemPlayState playState = new ItemPlayState();

  /** The seek bar seeking in progress. */
  boolean seeking = false;

  /** The worker thread for denoting the progress of the current feed item. */
  ProgressWorker progressTicker = new ProgressWorker(TAG, this, this, true);

  /** The service listener of this activity. */
  private final ServiceListener stateListener = new PlayerPlaybackListener(this);

  /** The service connection of this activity, removed again in onDestroy. */
  private final ServiceComponent serviceConnection = new PlayerServiceConnection(this);

  /**
   * Starts playback once when autoplay is on and the application flag ready is set. It needs
   * mainService, so a request made before the service attaches stays pending.
   */
  final void resumePlaybackIfRequested()
  {
    // start playback if requested
    if (playerFlags.autoPlay)
    {
      ACastApplication application = AcastUtils.getAcastApplication(this);
      if (application.ready)
      {
        // start playback from the service; without it the request waits for its attach
        if (mainService != null)
        {
          // Clearing ready makes autoplay one-shot until something sets the flag again.
          application.ready = false;

          boolean playing = mainService.isPlaying();
          if (!playing)
          {
            // Resume is only sent when the service is not already playing, so playback is never
            // restarted.
            MainService.resume(this);
          }
          // The button and state switch to playing in both cases.
          playPauseButton.setImageResource(R.drawable.pause);
          playState.playing = true;
        }
      }
    }
  }

  @Override
  public final boolean updateViews()
  {
    boolean enabled = true;

    // Without a service or database nothing is updated, and false is returned.
    if (mainService == null || database == null)
    {
      enabled = false;
    }
    else
    {
      try
      {
        String duration;

        // While the user drags, the position follows the seek bar thumb rather than the service,
        // so ticks do not pull the thumb back.
        if (seeking)
        {
          playState.position = seekBar.getProgress();
        }
        else
        {
          // check for a changed media item and play state
          long serviceMediaId = mainService.getCurrentItemId();
          boolean servicePlaying = mainService.isPlaying();
          // If both the id and the playing flag match, this is not a change. The position is read
          // from the service only while it plays, so a paused item keeps its last value.
          if (playState.itemId == serviceMediaId && servicePlaying == playState.playing)
          {
            // no change
            if (servicePlaying)
            {
              playState.position = mainService.getPosition();
            }
          }
          else
          {
            playState.itemId = serviceMediaId;
            playState.playing = servicePlaying;
            
            // the selected item or play state changed
            if (playState.feedItem == null || playState.feedItem.episodeId != playState.itemId)
            {
              if (playState.itemId != -1)
              {
                // load the selected media item
                playState.feedItem = database.getFeedItem(playState.itemId);
              }
            }
            if (playState.feedItem == null)
            {
              titleView.setText("");
              authorView.setText("");
            }
            else
            {
              // update view content
              Pair iconStream = IconCache.INSTANCE.getFeedIcon(playState.feedItem.feedId, playState.feedItem.source, database, getResources());
              AcastUtils.setImageFromHolder(iconView, iconStream);

              titleView.setText(playState.feedItem.title);
              authorView.setText(playState.feedItem.author);

              // update the play/pause button state
              boolean isPlaying = mainService.isPlaying();
              if (isPlaying)
              {
                playPauseButton.setImageResource(R.drawable.pause);
                playState.playing = true;
              }
              else
              {
                playPauseButton.setImageResource(R.drawable.play);
                playState.playing = false;
              }

              // update progress bar from service, if not set fall back to feed duration
              int duration1 = mainService.getDuration();
              // A service duration of 0 or less counts as not yet known. For example, with 0 the
              // episode's stored duration becomes the seek bar maximum.
              if (duration1 > 0)
              {
                playState.duration = duration1;
                seekBar.setMax(playState.duration);
              }
              else
              {
                playState.duration = playState.feedItem.duration;
                seekBar.setMax(playState.duration);
              }

              // update position from service, if not set fall back to bookmark
              int position = mainService.getPosition();
              // A position of 0 or less falls back to the stored bookmark. The seek bar still gets
              // that value a few lines below.
              if (position > 0)
              {
                playState.position = position;
                seekBar.setProgress(playState.position);
              }
              else
              {
                playState.position = playState.feedItem.bookmarkPosition;
              }
            }
          }
          seekBar.setProgress(playState.position);
        }
        // Shown as the formatted position, a slash and the formatted duration.
        duration = (TimeUtils.formatDuration(playState.position) + "/" + TimeUtils.formatDuration(playState.duration));
        durationView.setText(duration);
      }
      catch (NullPointerException e)
      {
        // A NullPointerException is only logged. Any other failure is logged and also shown as a
        // long toast.
        Logger.warnWithThrowable(TAG, "NPE: " + e.getMessage(), e);
      }
      catch (Exception e)
      {
        Logger.warnWithThrowable(TAG, e.getMessage(), e);
        AppUtils.showLongToastText(this, e.getMessage());
      }
    }
    return enabled;
  }

  @Override
  public final boolean loadState(boolean enable)
  {
    // True only once the service is attached. Only then does a reload request reset the cached id.
    boolean enable1 = false;
    if (mainService != null)
    {
      enable1 = true;
      if (enable)
      {
        // -1 no longer matches the service's item id, so the next updateViews reloads the item,
        // unless the service also reports -1.
        playState.itemId = -1;
      }
    }
    return enable1;
  }

  @Override
  public final boolean isSelectable()
  {
    return true;
  }

  @Override
  public final int getTitleResId()
  {
    return R.string.player;
  }

  @Override
  public final View.OnKeyListener getKeyListener()
  {
    return null;
  }

  @Override
  public final boolean hidesPlayerBar()
  {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // With no startup activity the screen shows the shortcut notice and finishes. None of the
    // fields below are set in that case.
    startup = AcastUtils.getStartupActivity(this);
    if (startup == null)
    {
      AcastUtils.showShortcutAddedAndFinish(this);
      return;
    }
    ACastApplication application = AcastUtils.getAcastApplication(this);
    prefs = application.prefs;
    database = application.database;

    // The autoplay preference defaults to off. It is later used by resumePlaybackIfRequested.
    playerFlags.autoPlay = prefs.getBoolean(getString(R.string.AUTOPLAYPLAYER_key), false);
    playerFlags.visible = true;

    setContentView(R.layout.player);

    // initialize the state views
    durationView = ((TextView) findViewById(R.id.duration));
    iconView = ((ImageView) findViewById(R.id.icon));
    titleView = ((TextView) findViewById(R.id.title));
    authorView = ((TextView) findViewById(R.id.author));

    // add player action handlers
    playPauseButton = (ImageButton) findViewById(R.id.playpause);
    playPauseButton.setOnClickListener(new PlayerPlayPauseClickListener(this));
    ((ImageButton) findViewById(R.id.stop)).setOnClickListener(new PlayerCloseClickListener(this));
    ((ImageButton) findViewById(R.id.rewind)).setOnClickListener(new PlayerRewindClickListener(this));
    ((ImageButton) findViewById(R.id.forward)).setOnClickListener(new PlayerForwardClickListener(this));
    ((ImageButton) findViewById(R.id.prev)).setOnClickListener(new PlayerPreviousClickListener(this));
    ((ImageButton) findViewById(R.id.next)).setOnClickListener(new PlayerNextClickListener(this));

    // register the seek bar listener
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

    // connect to the MainService
    startup.addServiceCallback(serviceConnection);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    SubMenu more = AcastUtils.addMenus(menu);

    // Ids 1 and 4 are the ones onOptionsItemSelected handles after the shared menu items.
    more.add(0, 1, 0, R.string.info).setIcon(android.R.drawable.ic_menu_info_details);
    more.add(0, 4, 0, R.string.share).setIcon(android.R.drawable.ic_menu_share);

    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The startup activity is null when onCreate finished early, so the callback is only removed
    // when it exists.
    AcastUtils.releaseResources(progressTicker);
    if (startup != null)
    {
      startup.removeServiceCallback(serviceConnection);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return (AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // The shared menu handling runs first. Info and share only run when it declines the id.
    if (!AcastUtils.handleMenuSelection(startup, itemId))
    {
      if (1 == itemId)
      {
        // Info reloads the episode from the database by its cached id. Share uses the cached
        // feedItem.
        Episode mediaItem = database.getFeedItem(playState.itemId);
        if (mediaItem != null)
        {
          AcastUtils.openFeedItemInfo(this, Arrays.asList(mediaItem), 0);
        }
      }
      else if (4 == itemId)
      {
        AcastUtils.shareFeedItem(this, playState.feedItem);
      }
      else
      {
        return super.onOptionsItemSelected(item);
      }
    }
    return true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // detach from the service
    startup.removeServiceListener(stateListener);

    // Auto refresh is stopped after detaching, so no ticks run while the screen is paused.
    progressTicker.stopAutoRefresh();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // attach to the service
    startup.addServiceListener(stateListener);

    // Autoplay is checked after the listener is attached, on every resume.
    resumePlaybackIfRequested();

    progressTicker.startAutoRefresh(1000);
  }
}
