/*
 * On click, opens the download queue screen through the main menu's startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

final class MainMenuDownloadsListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuDownloadsListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    Intent downloads = new Intent(menu, com.welnorex.android.acast.activities.DownloadQueueList.class);
    menu.startup.navigateTo(downloads);
  }

}
