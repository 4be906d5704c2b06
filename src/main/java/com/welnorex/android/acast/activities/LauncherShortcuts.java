/*
 * Handles the launcher's create-shortcut request by showing a dialog of view names from the
 * defaultview array. ShortcutChoiceListener and ShortcutCancelListener receive the user's choice
 * or cancel. setShortcutResult builds the result the launcher expects: an inner intent that always
 * starts StartupActivity with the chosen view class name in the "class" extra, plus a display name
 * and an icon resource.
 */
package com.welnorex.android.acast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.welnorex.android.acast.R;

/**
 * <p>
 *   Dialog activity for creating shortcuts on the home screen.
 *   This activity is invoked via the intent mechanism in filter CREATE_SHORTCUT.
 * </p>
 */
public class LauncherShortcuts extends Activity
{
  /** Log tag for this class. */
  final static String TAG = LauncherShortcuts.class.getSimpleName();

  /**
   * Sets the shortcut starting the given view class as the result of the activity.
   */
  static void setShortcutResult(LauncherShortcuts activity, String name, String className, int iconResource)
  {
    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    // Every shortcut opens StartupActivity, which reads the "class" extra to decide which view to
    // show.
    shortcutIntent.setClassName(activity, StartupActivity.class.getName());
    shortcutIntent.putExtra("class", className);

    Intent result = new Intent();
    result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    result.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    // The icon is sent as a resource reference resolved against this package, not as a bitmap.
    result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
        Intent.ShortcutIconResource.fromContext(activity, iconResource));
    // The caller only receives this result once the activity finishes.
    activity.setResult(RESULT_OK, result);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The window feature has to be requested before any content or dialog is shown.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    // Any other action is logged and the activity finishes at once without setting a result.
    if (!Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction()))
    {
      Log.w(TAG, "Activity should only be called with create shortcut action!");
      finish();
    }
    else 
    {
      // create the list adapter with the shortcut targets
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
          this, R.array.defaultview, R.layout.simple_list_item);

      // create the dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Shortcuts");
      builder.setOnCancelListener(new ShortcutCancelListener(this));
      // The adapter goes to the choice listener as well, so the chosen index can be mapped to its
      // entry.
      builder.setAdapter(adapter, new ShortcutChoiceListener(this, adapter));
      
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }
}
