/*
 * Keeps FeedAdd's mainService field in step with the service lifecycle: start clears it and attach
 * stores the delivered service.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class FeedAddServiceConnection implements ServiceComponent {
    private FeedAdd feedAdd;

    FeedAddServiceConnection(FeedAdd feedAdd) {
        this.feedAdd = feedAdd;
    }

    @Override
    public void start() {
        // The service reference is null between start and attach, so users must check it.
        feedAdd.mainService = null;
    }

    @Override
    public void attach(final MainService mainService) {
        // Overwrites any earlier reference without comparing it to the new one.
        feedAdd.mainService = mainService;
    }
}
