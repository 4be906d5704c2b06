/*
 * Keeps DownloadQueueList's mainService field in step with the service binding. start clears the
 * field, and attach stores the bound service and then calls the taskRunner's awaitReady.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.android.acast.services.main.ServiceComponent;

final class DownloadQueueServiceConnection implements ServiceComponent {

    private DownloadQueueList list;

    DownloadQueueServiceConnection(DownloadQueueList downloadQueueList) {
        this.list = downloadQueueList;
    }

    @Override
    public final void start() {
        this.list.mainService = null;
    }

    @Override
    public final void attach(MainService service) {
        this.list.mainService = service;
        // Runs after the field is set, so anything it triggers can see mainService.
        this.list.taskRunner.awaitReady();
    }
}
