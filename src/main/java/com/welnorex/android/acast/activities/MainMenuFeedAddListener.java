/*
 * On click, opens the add-feed screen through the main menu's startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

final class MainMenuFeedAddListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuFeedAddListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    Intent feedAdd = new Intent(menu, com.welnorex.android.acast.activities.FeedAdd.class);
    menu.startup.navigateTo(feedAdd);
  }

}
