package com.welnorex.android.acast.list;

/**
 * Loads a screen's state on a worker thread and then shows it on the UI thread.
 */
public interface SelectionListener {

  /** Applies the loaded state to the views; runs on the UI thread. */
  boolean updateViews();

  /** Loads the state (true: full reload); runs on a worker thread. */
  boolean loadState(boolean fullReload);
}
