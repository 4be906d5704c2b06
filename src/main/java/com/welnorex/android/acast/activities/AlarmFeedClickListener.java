package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

import com.welnorex.feed.model.Episode;

final class AlarmFeedClickListener implements View.OnClickListener {

	private Alarm alarm;

	AlarmFeedClickListener(Alarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onClick(View v) {
		Episode episode = this.alarm.feedItem;
		// With no episode yet, the tap does nothing.
		if (episode != null) {
			// Opens the item list for the episode's feed, with its source passed along.
			Intent intent = new Intent(this.alarm, FeedItemList.class);
			intent.putExtra("feedid", episode.feedId);
			intent.putExtra("source", episode.source);
			this.alarm.startupActivity.navigateTo(intent);
		}
	}
}
