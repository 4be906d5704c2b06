package com.welnorex.android.acast.feedlist;

import android.view.View;

/**
 * Contract for an entry that reports its visibility, selectability, layout resource and key
 * listener.
 */
public interface KeyHandler {

	public boolean isVisibleOnScreen();

	public int getLayoutResId();

	public boolean isSelectable();

	public View.OnKeyListener getKeyListener();

}
