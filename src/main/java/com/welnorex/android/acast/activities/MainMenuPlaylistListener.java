/*
 * On click, opens the playlist screen through the main menu's startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

final class MainMenuPlaylistListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuPlaylistListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    Intent filteredFeeds = new Intent(menu, FeedItemPlayList.class);
    menu.startup.navigateTo(filteredFeeds);
  }

}
