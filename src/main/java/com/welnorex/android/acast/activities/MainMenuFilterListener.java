/*
 * On click, opens the filter list screen through the main menu's startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

final class MainMenuFilterListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuFilterListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    Intent filteredFeeds = new Intent(menu, FilterList.class);
    menu.startup.navigateTo(filteredFeeds);
  }

}
