package com.welnorex.android.acast.list;

/**
 * Exposes an enabled state that callers can read and set.
 */
public interface SelectionListener {

  boolean isEnabled();

  boolean setEnabled(boolean status);
}
