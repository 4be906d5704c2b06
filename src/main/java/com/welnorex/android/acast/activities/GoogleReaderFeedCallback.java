/*
 * Receives a user name and password from a credentials prompt and asks FeedAdd's mainService to
 * add the reader-service feed for that account, then shows a confirmation toast. Only the user
 * name is written to the debug log.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.SettingSink;

final class GoogleReaderFeedCallback implements SettingSink {
    private FeedAdd feedAdd;

    GoogleReaderFeedCallback(FeedAdd feedAdd) {
        this.feedAdd = feedAdd;
    }

    @Override
    public void putSetting(String user, String password) {
        Logger.debug(FeedAdd.TAG, "addGoogleReaderFeed for user="  + user);
        feedAdd.mainService.addGoogleReaderFeed(user, password);
        // The toast follows addGoogleReaderFeed without checking any result.
        AppUtils.showShortToast(feedAdd, R.string.googlereaderfeedadded);
    }
}
