package com.welnorex.android.acast.activities;

import android.content.DialogInterface;

/**
 * When the shortcut picker dialog is cancelled, the shortcuts activity is finished.
 */
final class ShortcutCancelListener implements DialogInterface.OnCancelListener {
    private LauncherShortcuts shortcuts;

    ShortcutCancelListener(LauncherShortcuts shortcuts) {
        this.shortcuts = shortcuts;
    }

    public final void onCancel(DialogInterface dialog) {
        shortcuts.finish();
    }

}
