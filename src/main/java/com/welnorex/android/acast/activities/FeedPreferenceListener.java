/*
 * Writes a changed preference value for one feed through the manage screen's database helper,
 * showing a toast if the update fails.
 */
package com.welnorex.android.acast.activities;

import android.preference.Preference;

import com.welnorex.android.acast.common.AppUtils;

final class FeedPreferenceListener implements Preference.OnPreferenceChangeListener {
  private FeedManage manage;
  private String feedUrl;
  private String feedTitle;
  private long feedId;
  private String feedCategory;

  FeedPreferenceListener(FeedManage manage, String feedUrl, String feedTitle, long feedId, String feedCategory) {
    this.manage = manage;
    this.feedUrl = feedUrl;
    this.feedTitle = feedTitle;
    this.feedId = feedId;
    this.feedCategory = feedCategory;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    if (!manage.dbHelper.updateColumn(feedUrl, feedTitle, feedId, feedCategory, newValue)) {
      AppUtils.showShortToastText(manage, "Could not update feed!");
    }
    // Returning false stops the framework from applying the value, and nothing here applies it, so
    // the preference's shown state stays as it was.
    return false;
  }

}
