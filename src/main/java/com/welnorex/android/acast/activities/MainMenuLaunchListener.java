/*
 * On click, opens whichever feeds view class AcastUtils picks from the menu's settings, through
 * the menu's startup navigator.
 */
package com.welnorex.android.acast.activities;

import android.content.Intent;
import android.view.View;

import com.welnorex.android.acast.common.AcastUtils;

final class MainMenuLaunchListener implements View.OnClickListener {
  private MainMenu menu;

  MainMenuLaunchListener(MainMenu menu) {
    this.menu = menu;
  }

  public final void onClick(View v) {
    Class c = AcastUtils.getDefaultFeedsViewClass(menu, menu.settings);
    Intent feeds = new Intent(menu, c);
    menu.startup.navigateTo(feeds);
  }

}
