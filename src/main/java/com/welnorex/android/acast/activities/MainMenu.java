/*
 * Home screen that wires six buttons to their listeners and keeps the player button's selected
 * state in line with playback. onCreate needs a StartupActivity; without one it calls
 * showShortcutAddedAndFinish and stops before any layout is set. Otherwise it reads the
 * application's preferences, sets the layout, attaches the listeners and registers a
 * MainServiceConnection built on this activity with the startup activity. Menu and key events go
 * to AcastUtils first and fall back to the Activity defaults when it reports them unhandled.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.android.acast.services.main.MainService;

/**
 * Dashboard with one button per main screen: feeds, filter, playlist, add, player and downloads.
 */
public class MainMenu extends Activity implements KeyHandler
{
	/** Startup activity hosting this screen. */
	StartupActivity startup;

	/** Application settings. */
	SharedPreferences settings;

	/** Main service, set while bound. */
	MainService mainService;

	/**
	 * Marks the player button as selected while the service plays.
	 */
	final void refresh()
	{
		// A null mainService, as before the service is bound, leaves the button unselected.
		findViewById(R.id.menuplayer).setSelected(mainService != null && mainService.isPlaying());
	}

	/**
	 * KeyHandler answers for this screen: the player bar stays visible, no item is selectable and
	 * no key listener is supplied.
	 */
	@Override
	public final boolean hidesPlayerBar()
	{
		return false;
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.app_name;
	}

	@Override
	public final boolean isSelectable()
	{
		return false;
	}

	@Override
	public final View.OnKeyListener getKeyListener()
	{
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startup = AcastUtils.getStartupActivity(this);
		if (startup == null)
		{
			AcastUtils.showShortcutAddedAndFinish(this);
			// Returning here keeps the rest of onCreate from using the null startup.
			return;
		}
		// Read after the startup check, so settings stays null when the activity finishes early.
		settings = AcastUtils.getAcastApplication(this).prefs;
		setContentView(R.layout.mainmenu);
		findViewById(R.id.menufeeds).setOnClickListener(new MainMenuLaunchListener(this));
		findViewById(R.id.menufilter).setOnClickListener(new MainMenuFilterListener(this));
		findViewById(R.id.menuplaylist).setOnClickListener(new MainMenuPlaylistListener(this));
		findViewById(R.id.menuadd).setOnClickListener(new MainMenuFeedAddListener(this));
		findViewById(R.id.menuplayer).setOnClickListener(new MainMenuPlayerListener(this));
		findViewById(R.id.menudownloads).setOnClickListener(new MainMenuDownloadsListener(this));
		startup.addServiceCallback(new MainServiceConnection(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AcastUtils.addMenus(menu, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu choices are handled against the startup activity, not this one.
		return AcastUtils.handleMenuSelection(startup, item.getItemId()) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true when AcastUtils handled the key, and otherwise lets the Activity handle it.
		return AcastUtils.handleKeyDown(this, keyCode) ? true : super.onKeyDown(keyCode, event);
	}
}
