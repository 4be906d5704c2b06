/*
 * Handles a pick from a single-choice file dialog. It resolves the chosen entry against the
 * directory given at construction and, if that file exists, passes its absolute path to the parent
 * FeedAdd's search actions for import.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

import com.welnorex.android.acast.common.Logger;

import java.io.File;

final class FileChoiceListener implements DialogInterface.OnClickListener {
	private FeedAdd feedAdd;
	private FileListAdapter adapter;
	private String directory;
	
	FileChoiceListener(FeedAdd parentObject, FileListAdapter fileListAdapter, String directoryPath) {
		this.feedAdd = parentObject;
		this.adapter = fileListAdapter;
		this.directory = directoryPath;
	}
	
	@Override
	public final void onClick (final DialogInterface dialog, final int which) {
		Logger.debug(FeedAdd.TAG, "single choice on click: " + which);
		// which is the tapped row index; the adapter maps it to an entry name that is resolved
		// relative to directory.
		String entry = adapter.getItem(which);
		
		File fl = new File(this.directory, entry);
		// A missing file ends the click silently, with no message to the user.
		if (!fl.exists()) {
			return;
		}
		
		this.feedAdd.searchActions.importDirectory(fl.getAbsolutePath());
	}
}
