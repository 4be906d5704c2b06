/*
 * Dialog click handler that does nothing, leaving the filter list untouched.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

final class FilterNoopListener implements DialogInterface.OnClickListener {
  private FilterList list;

  FilterNoopListener(FilterList list) {
    this.list = list;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // nop
  }

}
