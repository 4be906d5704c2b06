/*
 * On click, sets the application's ready flag and then opens the player screen through the menu's
 * startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

import com.welnorex.android.acast.common.AcastUtils;

final class MainMenuPlayerListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuPlayerListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    AcastUtils.getAcastApplication(menu).ready = true;
    Intent player = new Intent(menu, Player.class);
    menu.startup.navigateTo(player);
  }

}
