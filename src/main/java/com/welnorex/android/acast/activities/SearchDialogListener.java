/*
 * Applies the search dialog's input to the filter list's state and then re-runs the filter task.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnorex.android.acast.R;

final class SearchDialogListener implements DialogInterface.OnClickListener {
  private FilterList list;
  private View view;

  SearchDialogListener(FilterList list, View view) {
    this.list = list;
    this.view = view;
  }

  public final void onClick(DialogInterface dialog, int which) {
    TextView t = (TextView) view.findViewById(R.id.search_edit);
    CheckBox all = (CheckBox) view.findViewById(R.id.searchall);
    if (all.isChecked()) {
      // With the search-all box checked, the flags are replaced by whatever parseBooleanList
      // returns for null.
      list.filterState.flags = com.welnorex.podcast.HttpUtils.parseBooleanList(null);
    }
    // The search text is lowercased before it is stored.
    list.filterState.genre = t.getText().toString().toLowerCase();
    list.taskRunner.awaitReady();
  }

}
