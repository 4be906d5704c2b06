package com.welnorex.android.acast.feedlist;

import android.view.View;

/**
 * Contract for an entry that reports whether it hides the player bar, its selectability, its title
 * string resource and its key listener.
 */
public interface KeyHandler {

	public boolean hidesPlayerBar();

	public int getTitleResId();

	public boolean isSelectable();

	public View.OnKeyListener getKeyListener();

}
