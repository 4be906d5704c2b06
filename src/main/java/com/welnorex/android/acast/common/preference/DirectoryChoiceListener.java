/*
 * Copies the folder chosen in the browse dialog into the storage text field; it is stored only
 * when the preference dialog is confirmed.
 */
package com.welnorex.android.acast.common.preference;

import com.welnorex.android.acast.common.IndexCallback;

import java.util.List;

final class DirectoryChoiceListener implements IndexCallback {
	private BrowseClickListener browseListener;
	private List paths;

	DirectoryChoiceListener(BrowseClickListener browseListener, List paths) {
		this.browseListener = browseListener;
		this.paths = paths;
	}

	@Override
	public final void onIndexSelected(int selectedIndex) {
		// An index of -1 leaves the field as it is.
		if (selectedIndex != -1) {
			browseListener.preference.storageEdit.setText((CharSequence) paths.get(selectedIndex));
		}
	}
}
