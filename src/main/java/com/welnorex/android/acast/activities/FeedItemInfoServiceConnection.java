/*
 * Tracks FeedItemInfo's link to MainService. start clears mainService, and attach stores the bound
 * service before calling showFeedItemInfo, so the details are drawn once a service is available.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class FeedItemInfoServiceConnection implements ServiceComponent {

    private FeedItemInfo owner;

    FeedItemInfoServiceConnection(FeedItemInfo feedItemInfo) {
        this.owner = feedItemInfo;
    }

    @Override
    public final void start() {
        this.owner.mainService = null;
    }

    @Override
    public final void attach(MainService service) {
        this.owner.mainService = service;
        this.owner.showFeedItemInfo();
    }
}
