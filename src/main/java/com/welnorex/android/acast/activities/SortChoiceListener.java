/*
 * Records the position of each clicked sort choice in the selection, where a later direction
 * button reads it. Changing the choice only overwrites the stored number.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

final class SortChoiceListener implements DialogInterface.OnClickListener {
  private FilterList list;
  private AtomicInteger selection;

  SortChoiceListener(FilterList list, AtomicInteger selection) {
    this.list = list;
    this.selection = selection;
  }

  public final void onClick(DialogInterface dialog, int which) {
    selection.set(which);
  }

}
