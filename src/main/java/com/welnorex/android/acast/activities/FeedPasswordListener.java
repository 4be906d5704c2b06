/*
 * Writes a changed feed password preference straight to the database for the FeedManage screen's
 * current feed. A toast appears when the update does not hit exactly one row.
 */
package com.welnorex.android.acast.activities;

import android.preference.Preference;

import com.welnorex.android.acast.common.AppUtils;

final class FeedPasswordListener implements Preference.OnPreferenceChangeListener {
  private FeedManage manage;

  FeedPasswordListener(FeedManage manage) {
    this.manage = manage;
  }

  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // Success means exactly one row updated; zero or several rows both report failure.
    if (manage.dbHelper.setFeedPassword(manage.feedId, (String) newValue) != 1) {
      AppUtils.showShortToastText(manage, "Could not update feed!");
    }
    // Returning false keeps the preference from storing the title itself.
    return false;
  }

}
