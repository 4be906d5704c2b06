/*
 * Dialog click handler that does nothing, leaving the filter list's sort state unchanged.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class SortCancelListener implements DialogInterface.OnClickListener {
  private FilterList list;

  SortCancelListener(FilterList list) {
    this.list = list;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // noop
  }

}
