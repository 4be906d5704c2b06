/*
 * Writes edited text for one feed through the manage screen's database helper. The preference text
 * is updated only after the write succeeds; a failed write shows a toast.
 */
package com.welnorex.android.acast.activities;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.welnorex.android.acast.common.AppUtils;

final class FeedTextChangeListener implements Preference.OnPreferenceChangeListener {
  private FeedManage manage;
  private String feedUrl;
  private String feedTitle;
  private long feedId;
  private String feedCategory;
  private EditTextPreference preference;

  FeedTextChangeListener(FeedManage manage, String feedUrl, String feedTitle, long feedId, String feedCategory, EditTextPreference preference) {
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
      // newValue must be a String here, or the cast throws.
      preference.setText((String) newValue);
    }
    // Returning false means only the explicit setText above changes the preference's text.
    return false;
  }

}
