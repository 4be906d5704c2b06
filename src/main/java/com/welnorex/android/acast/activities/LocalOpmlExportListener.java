/*
 * Confirm handler for the local OPML export. It gets the OPML file from the application's storage
 * and asks the main service to export the feeds there, passing the app's name.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.application.ACastApplication;

final class LocalOpmlExportListener implements DialogInterface.OnClickListener {
  private LocalOpmlExportConfirmRunnable owner;

  LocalOpmlExportListener(LocalOpmlExportConfirmRunnable owner) {
    this.owner = owner;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // The cast requires the activity's application to be an ACastApplication.
    ACastApplication application = (ACastApplication) owner.host.activity.getApplication();
    // Passes the app name and the OPML file to exportFeeds (an OPML export); mainService must be
    // non-null here.
    owner.host.activity.mainService.exportFeeds(owner.host.activity.getString(R.string.app_name), application.storage.getOpmlFile());
  }

}
