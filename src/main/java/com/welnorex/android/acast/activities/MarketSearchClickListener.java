/*
 * Opens a market search through AcastUtils whenever the view is clicked, using the Context
 * captured at construction; the clicked view itself is never read.
 */
package com.welnorex.android.acast.activities;

import android.content.Context;
import android.view.View;

import com.welnorex.android.acast.common.AcastUtils;

final class MarketSearchClickListener implements View.OnClickListener {
  private AdRemovalBanner owner;
  /**
   * Context handed to AcastUtils.openMarketSearch on every click.
   */
  private Context context;

  MarketSearchClickListener(AdRemovalBanner owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  /**
   * Any click opens a market search in the context given at construction.
   */
  public final void onClick(View v) {
    AcastUtils.openMarketSearch(context);
  }

}
