package com.welnorex.android.acast.list;

/**
 * Exposes an enabled state that callers can read and set.
 */
public interface SelectionListener {

  /** Applies the loaded state to the views; runs on the UI thread. */
  boolean isEnabled();

  /** Loads the state (true: full reload); runs on a worker thread. */
  boolean setEnabled(boolean status);
}
