/*
 * Saves the filter list's current filter and sort state to its store as one flat list of
 * alternating keys and values.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.podcast.HttpUtils;

import java.util.ArrayList;
import java.util.List;

final class FilterParamsTask implements Runnable {
  private FilterList list;

  FilterParamsTask(FilterList list) {
    this.list = list;
  }

  public final void run() {
    List params = new ArrayList();
    params.add("FILTER");
    // The boolean flags are joined into a single string by HttpUtils.joinBooleans.
    params.add(HttpUtils.joinBooleans(list.filterState.flags));
    params.add("LIMIT");
    // Concatenating with an empty string turns the numeric and boolean fields into text, so every
    // value in the list is a string.
    params.add("" + list.filterState.sortPosition);
    params.add("FILTERFEED");
    params.add(list.filterState.language);
    params.add("FILTERCATEGORY");
    params.add(list.filterState.source);
    params.add("SORT");
    params.add("" + list.filterState.sortMode);
    params.add("ASCENDING");
    params.add("" + list.filterState.sortDescending);
    list.store.setSettings(params);
  }

}
