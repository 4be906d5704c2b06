/*
 * Click handler for the browse button that offers candidate storage folders in a single-choice
 * dialog and passes the pick to a DirectoryChoiceListener.
 */
package com.welnorex.android.acast.common.preference;

import android.view.View;

import com.welnorex.android.acast.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BrowseClickListener implements View.OnClickListener {

	final DirBrowsePreference preference;

	BrowseClickListener(DirBrowsePreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View view) {
		// listFiles returns null when the root cannot be read; that case is treated as no
		// directories.
		File[] firstLevel = new File("/").listFiles(DirBrowsePreference.directoryFilter);
		if (firstLevel == null) {
			firstLevel = new File[0];
		}
		List<String> paths = new ArrayList<String>();
		File[] secondLevel;
		for (int i = 0; i < firstLevel.length; i++) {
			if (firstLevel[i].canWrite()) {
				paths.add(firstLevel[i].getAbsolutePath() + "/acast");
			}
			secondLevel = firstLevel[i].listFiles(DirBrowsePreference.writableDirFilter);
			for (int j = 0; secondLevel != null && j < secondLevel.length; j++) {
				String path = secondLevel[j].getAbsolutePath();
				// A subdirectory already named acast, such as /sdcard/acast, is skipped so no
				// candidate ends in /acast/acast.
				if(!path.endsWith("/acast")){
					paths.add(path + "/acast");
				}
			}
		}
		Collections.sort(paths);
		// indexOf gives -1 when the current text is not among the candidates, so nothing is
		// preselected.
		int selected = paths.indexOf(preference.storageEdit.getText().toString());
		AppUtils
				.showSingleChoiceDialog(
						preference.getContext(),
						(String[]) paths.toArray(new String[] {}),
						selected,
						new DirectoryChoiceListener(this, paths));
	}
}
