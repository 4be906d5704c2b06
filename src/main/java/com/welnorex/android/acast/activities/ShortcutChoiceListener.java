/*
 * Maps the picked list position to a launcher shortcut's label, target activity class name and
 * icon. These are passed to LauncherShortcuts.setShortcutResult, and then the shortcuts activity
 * finishes. Positions 0 to 8 each have a case. Any other position only logs a warning naming the
 * adapter item, and no result is set.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.welnorex.android.acast.R;

final class ShortcutChoiceListener implements DialogInterface.OnClickListener{
    private LauncherShortcuts shortcuts;
    private ArrayAdapter adapter;

    ShortcutChoiceListener(LauncherShortcuts shortcuts, ArrayAdapter adapter) {
        this.shortcuts = shortcuts;
        this.adapter = adapter;
    }

    /**
     * which is the position tapped in the list. The adapter is read only for the warning, so the
     * case order must match the order of the adapter's items or a tap yields the wrong shortcut.
     */
    public final void onClick(DialogInterface dialog, int which) {
        Log.v(LauncherShortcuts.TAG, "position: " + which);
        switch (which) {
            case 0:
                // The target is passed as a class name string rather than a Class.
                LauncherShortcuts.setShortcutResult(shortcuts, "Menu", MainMenu.class.getName(), R.drawable.shortcut_menu);
                break;
            case 1:
                LauncherShortcuts.setShortcutResult(shortcuts, "Feeds", FeedsList.class.getName(), R.drawable.shortcut_feeds);
                break;
            case 2:
                LauncherShortcuts.setShortcutResult(shortcuts, "Filter", FilterList.class.getName(), R.drawable.shortcut_filter);
                break;
            case 3:
                LauncherShortcuts.setShortcutResult(shortcuts, "Playlist", FeedItemPlayList.class.getName(), R.drawable.shortcut_playlist);
                break;
            case 4:
                LauncherShortcuts.setShortcutResult(shortcuts, "Add", FeedAdd.class.getName(), R.drawable.shortcut_add);
                break;
            case 5:
                LauncherShortcuts.setShortcutResult(shortcuts, "Player", Player.class.getName(), R.drawable.shortcut_player);
                break;
            case 6:
                LauncherShortcuts.setShortcutResult(shortcuts, "Settings", PreferenceEdit.class.getName(), R.drawable.shortcut_settings);
                break;
            case 7:
                LauncherShortcuts.setShortcutResult(shortcuts, "Downloads", DownloadQueueList.class.getName(), R.drawable.shortcut_download);
                break;
            case 8:
                LauncherShortcuts.setShortcutResult(shortcuts, "Categories", CategoryList.class.getName(), R.drawable.shortcut_categories);
                break;
            // An unmatched position sets no result, so the activity finishes without a shortcut.
            default:
                Log.w(LauncherShortcuts.TAG, "Could not find shortcut class: " + adapter.getItem(which));
                break;
        }
        // finish runs after every branch, including the default, so the picker always closes.
        shortcuts.finish();
    }

}
