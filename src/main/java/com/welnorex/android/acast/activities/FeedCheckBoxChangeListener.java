/*
 * Writes a changed checkbox value for one feed through the manage screen's database helper. The
 * box is ticked only after the write succeeds; a failed write shows a toast instead.
 */
package com.welnorex.android.acast.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.welnorex.android.acast.common.AppUtils;

final class FeedCheckBoxChangeListener implements Preference.OnPreferenceChangeListener {
  private FeedManage manage;
  private String feedUrl;
  private String feedTitle;
  private long feedId;
  private String feedCategory;
  private CheckBoxPreference preference;

  FeedCheckBoxChangeListener(FeedManage manage, String feedUrl, String feedTitle, long feedId, String feedCategory, CheckBoxPreference preference) {
    this.manage = manage;
    this.feedUrl = feedUrl;
    this.feedTitle = feedTitle;
    this.feedId = feedId;
    this.feedCategory = feedCategory;
    this.preference = preference;
  }

  public final boolean onPreferenceChange(Preference preference1, Object newValue) {
    if (!manage.dbHelper.updateColumn(feedUrl, feedTitle, feedId, feedCategory, newValue)) {
      AppUtils.showShortToastText(manage, "Could not update feed!");
    } else {
      // newValue must be a Boolean here, or the cast throws.
      preference.setChecked((Boolean) newValue);
    }
    // Returning false stops the preference from storing the value itself, so a failed write leaves
    // the box as it was.
    return false;
  }

}
