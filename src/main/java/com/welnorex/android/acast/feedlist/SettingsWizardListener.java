/*
 * Receives the quick settings wizard's outcome: the four toggle choices, and a call when the
 * wizard is done.
 */
package com.welnorex.android.acast.feedlist;

public interface SettingsWizardListener {
	void onSettingsChosen(Boolean wifi, Boolean schedule, Boolean download, Boolean examplePodcasts);
	void onFinished();
}
