/*
 * Dialog click handler that takes no action, leaving the filter list unchanged.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class FilterDismissListener implements DialogInterface.OnClickListener {
  private FilterList list;

  FilterDismissListener(FilterList list) {
    this.list = list;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // ignore
  }

}
