/*
 * Dialog preference for the storage folder: the text field shows the stored path, the browse
 * button fills it from a list of writable folders, and OK stores whatever the field holds.
 */
package com.welnorex.android.acast.common.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnorex.android.acast.R;
import com.welnorex.android.acast.feedlist.StoragePaths;

import java.io.FileFilter;

public class DirBrowsePreference extends DialogPreference {

	private static final String TAG = DirBrowsePreference.class.getSimpleName();
	/**
	 * Package-visible so BrowseClickListener and DirectoryChoiceListener can read and set the path
	 * being edited; it exists only after the dialog view is bound.
	 */
	EditText storageEdit;

	public DirBrowsePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dirbrowse_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected void onBindDialogView(View view) {
		Log.v(TAG, "onBindDialogView");
		super.onBindDialogView(view);
		this.storageEdit = (EditText) view.findViewById(R.id.storageedit);
		// With nothing stored yet the field starts at StoragePaths.ROOT_DIR.
		String old = getPersistedString(StoragePaths.ROOT_DIR);
		this.storageEdit.setText(old);
		Button button = (Button) view.findViewById(R.id.browse);
		button.setOnClickListener(new BrowseClickListener(this));
	}

	public final static FileFilter directoryFilter = new DirectoryFilter();
	public final static FileFilter writableDirFilter = new WritableDirFilter();

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		Log.v(TAG, "onDialogClosed: " + positiveResult);
		if (positiveResult) {
			// Cancel leaves the stored value unchanged and discards text edited in the field.
			persistString(this.storageEdit.getText().toString());
		}
	}

}
