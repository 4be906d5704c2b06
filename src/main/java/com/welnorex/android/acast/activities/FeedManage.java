/*
 * Lets the user edit one feed's settings on a preference screen built from R.xml.feed_manage. The
 * feed comes from the "feedid" extra. When a non-empty "source" extra matches a stored summary,
 * title, category, alarm and download-condition preferences are bound to that summary's
 * googlereaderfeed row instead of the feed2 row. Each bound preference gets a listener that knows
 * the table, key column, key value and column to write. onNewIntent runs the same binding again
 * for the new intent.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.preference.RatingBarPreference;
import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.android.acast.feedlist.KeyHandler;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.HttpUtils;

/**
 * PreferenceActivity for managing (modifying) Feed properties
 */
public class FeedManage extends PreferenceActivity implements KeyHandler {

	/**
	 * Set in onCreate before loadFeed runs, which reads feeds through it.
	 */
	FeedStore dbHelper;

	/**
	 * The id from the last intent loaded, or -1 if that intent had no "feedid" extra.
	 */
	long feedId;

	private String source;

	private StartupActivity startupActivity;

	public FeedManage() {
	}

	/**
	 * Bind text preference and store change listener
	 */
	private void bindTextPreference(int tkey, String value, String table,
			String keyCol, long keyValue, String column) {
		// The value is always set as the text, but it becomes the summary only when it is not null
		// or empty; otherwise the summary from the XML stays.
		EditTextPreference prefch = (EditTextPreference) getPreferenceScreen()
				.findPreference(getString(tkey));
		prefch.setText(value);
		if (!HttpUtils.isNullOrEmpty(value)) {
			prefch.setSummary(value);
		}
		prefch.setOnPreferenceChangeListener(new FeedTextChangeListener(this,
				table, keyCol, keyValue, column, prefch));
	}

	/**
	 * Bind check preference value change
	 */
	private void bindCheckPreference(int tkey, boolean value, String table,
			String keyCol, long keyValue, String column) {
		// The listener carries the same table, key column, key value and column, so a later change
		// is written to the row the value was read from.
		CheckBoxPreference prefch = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(getString(tkey));
		prefch.setChecked(value);
		prefch.setOnPreferenceChangeListener(new FeedCheckBoxChangeListener(
				this, table, keyCol, keyValue, column, prefch));
	}

	/**
	 * Load Feed detail either from data store or Google Reader
	 * 
	 * @param intent
	 */
	private void loadFeed(Intent intent) {

		// A missing "feedid" extra gives -1, which is then passed to getFeed.
		feedId = intent.getLongExtra("feedid", -1);

		Feed f = dbHelper.getFeed(feedId);

		source = intent.getStringExtra("source");
		// The summary is looked up only for a non-empty source; a null summary means every pair
		// below binds to feed2.
		FeedSummary feedSummary = !HttpUtils.isNullOrEmpty(source) ? dbHelper
				.getGoogleReaderFeed(feedId, source) : null;

		// Each pair writes to either feed2 keyed by feedId or googlereaderfeed keyed by the
		// summary id. Column names differ per table, for example category versus labels.
		if (feedSummary == null)
			bindTextPreference(R.string.TITLE_key, f.getDisplayTitle(),
					"feed2", "_id", f.id,
					"rentitle");
		else {
			bindTextPreference(R.string.TITLE_key, feedSummary.getDisplayTitle(),
					"googlereaderfeed", "_id",
					feedSummary.id, "rentitle");
		}

		if (feedSummary == null)
			bindTextPreference(R.string.CATEGORIES_key, f.category,
					"feed2", "_id", f.id,
					"category");
		else
			bindTextPreference(R.string.CATEGORIES_key, feedSummary.labels,
					"googlereaderfeed", "_id",
					feedSummary.id, "labels");

		if (feedSummary == null)
			bindCheckPreference(R.string.UPDATEALARM_key, f.updatedAlarm,
					"feed2", "_id", f.id,
					"updatedalarm");
		else
			bindCheckPreference(R.string.UPDATEALARM_key, feedSummary.updateAlarm,
					"googlereaderfeed", "_id",
					feedSummary.id, "updatealarm");

		if (feedSummary == null)
			bindCheckPreference(R.string.DOWNLOADDISABLED_key, f.inactive,
					"feed2", "_id", f.id,
					"inactive");
		else
			bindCheckPreference(R.string.DOWNLOADDISABLED_key,
					feedSummary.inactive, "googlereaderfeed",
					"_id", feedSummary.id,
					"inactive");

		if (feedSummary == null)
			bindCheckPreference(R.string.ONLYCHARGING_key, f.onlyCharging,
					"feed2", "_id", f.id,
					"onlycharging");
		else
			bindCheckPreference(R.string.ONLYCHARGING_key, feedSummary.onlyCharging,
					"googlereaderfeed", "_id",
					feedSummary.id, "onlycharging");

		if (feedSummary == null)
			bindCheckPreference(R.string.ONLYWIFI_key, f.onlyWifi,
					"feed2", "_id", f.id, "onlywifi");
		else
			bindCheckPreference(R.string.ONLYWIFI_key, feedSummary.onlyWifi,
					"googlereaderfeed", "_id",
					feedSummary.id, "onlywifi");

		// Rating is always read from and written to feed2, even when a summary exists. The float
		// is cut to an int for display, so 3.7 shows as 3.
		float rating = f.rating;
		long fid = f.id;
		RatingBarPreference ratingch = (RatingBarPreference) getPreferenceScreen()
				.findPreference(getString(R.string.RATING_key));
		ratingch.setRating((int) rating);
		ratingch.setOnPreferenceChangeListener(new FeedPreferenceListener(this,
				"feed2", "_id", fid, "rating"));

		// Username also always binds to feed2, keyed by the feed's id.
		bindTextPreference(R.string.USERNAME_key, f.username, "feed2",
				"_id", f.id, "username");

		// The password preference only gets a change listener; no stored value is loaded into it.
		EditTextPreference pty = (EditTextPreference) getPreferenceScreen()
				.findPreference(getString(R.string.PASSWORD_key));
		pty.setOnPreferenceChangeListener(new FeedPasswordListener(this));

	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	@Override
	public final int getTitleResId() {
		return R.string.manage;
	}

	@Override
	public final View.OnKeyListener getKeyListener() {
		return null;
	}

	@Override
	public final boolean hidesPlayerBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a StartupActivity the activity returns early and binds no preferences.
		startupActivity = AcastUtils.getStartupActivity(this);

		if (startupActivity == null) {
			AcastUtils.showShortcutAddedAndFinish(this);
			return;
		}

		dbHelper = AcastUtils.getAcastApplication(this).database;

		// The preferences must be loaded before loadFeed, which looks each one up by its key.
		addPreferencesFromResource(R.xml.feed_manage);

		Intent intent = getIntent();
		loadFeed(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (AcastUtils.handleKeyDown(this, keyCode)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadFeed(intent);
	}

}
