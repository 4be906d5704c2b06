package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.SettingSink;

final class RawFeedCallback implements SettingSink {
    private FeedAdd feedAdd;
    private String url;

    RawFeedCallback(FeedAdd feedAdd, String url) {
        this.feedAdd = feedAdd;
        this.url = url;
    }

    @Override
    public void putSetting(String user, String password) {
        Logger.debug(FeedAdd.TAG, "addRaw for user="  + user + " url=" + url);
        // Passes the url and credentials to addPodcast. Only the user name is logged.
        feedAdd.mainService.addPodcast(url, user, password);
    }
}
