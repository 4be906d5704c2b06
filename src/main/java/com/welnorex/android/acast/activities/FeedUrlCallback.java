package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.SettingSink;

final class FeedUrlCallback implements SettingSink {
    private FeedAdd feedAdd;
    private String url;

    FeedUrlCallback(FeedAdd feedAdd, String url) {
        this.feedAdd = feedAdd;
        this.url = url;
    }

    @Override
    public void putSetting(String user, String password) {
        Logger.debug(FeedAdd.TAG, "addFeed for user="  + user + " url=" + url);
        // Passes the url and credentials to addFeed. Only the user name is logged.
        feedAdd. mainService.addFeed(url, user, password);
    }
}
