package com.welnorex.android.acast.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorex.android.acast.R;
import com.welnorex.podcast.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * General utility methods.
 */
public class AppUtils {

    /**
     * Created once when the class loads and shared by every caller of this field.
     */
    public static final Drawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
    /**
     * One getter serves every parseHtml call; Html.fromHtml asks it for the drawable of each img
     * tag.
     */
    private static final Html.ImageGetter imageGetter = new EmptyImageGetter();
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Cancels the download notification.
     * 
     * @param context
     *            the context used to get the notification manager
     */

    public static void cancelDownloadNotification(Context context) {
        // Only the notification posted under the ID R.id.downloadtitle is removed, so the code
        // that posts the download notification must use that same ID.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.id.downloadtitle);
    }

    /**
     * Gets the text from an asset.
     * 
     * @param context
     *            the application context
     * @param fileName
     *            the asset file name
     * 
     * @return the text or an "" if an exception occurred
     */
    public static CharSequence readAssetText(Context context, String fileName) {
        // Declared outside the try so the finally block can reach it; it is still null if the
        // asset cannot be opened.
        BufferedReader reader = null;
        try {
            // No charset is given, so the platform default charset decodes the asset.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line ends, and one '\n' is appended after every line,
                // including the last; "a\r\nb" becomes "a\nb\n".
                sb.append(line).append('\n');
            }
            // Returns the StringBuilder itself, not a String copy.
            return sb;
        } catch (IOException e) {
            // A missing or unreadable asset gives "", which looks the same as an empty asset.
            return "";
        } finally {
            HttpUtils.closeQuietly(reader);
        }
    }

    /**
     * Gets the external storage availability of a mobile.
     * 
     * @return true if the external storage is a available
     */
    public static boolean isExternalStorageAvailable() {
        final String externalStorageState = Environment.getExternalStorageState();
        boolean available = true;
        if (externalStorageState != null) {
            // Only the exact "mounted" state counts; "mounted_ro" (read-only) gives false.
            available = Environment.MEDIA_MOUNTED.equals(externalStorageState);
        }
        return available;
    }

    /**
     * Gets the version code for the current application.
     * 
     * @param context
     *            the context used to obtain the version code
     * @return the version code or -1 if an error occurred
     */
    public static int getVersionCode(Context context) {
        // Callers can compare against -1 to detect a failed lookup.
        int versionCode = -1;
        try {
            // Get the version code
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "Package name not found", e);
        }
        return versionCode;
    }

    /**
     * Gets the version name for the current application.
     * 
     * @param context
     *            the context used to obtain the version name
     * @return the version name or "?" if an error occurred
     */
    public static String getVersionName(Context context) {
        // "?" is returned when the package lookup fails.
        String versionName = "?";
        try {
            // Get the version name
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "Package name not found", e);
        }
        return versionName;
    }

    /**
     * Converts HTML to a CharSequence.
     * 
     * @param html
     *            the HTML text
     * @return the CharSequence representation
     */
    public static CharSequence parseHtml(String html) {

        // A null input gives "" instead of throwing. With a null tag handler, unknown tags are
        // dropped and their text kept.
        return html == null ? "" : Html.fromHtml(html, imageGetter, null);
    }

    /**
     * Shows an alert dialog of an error message.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param messageId
     *            the resource error message
     */
    public static void showErrorDialog(Activity activity, int messageId) {
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so that
        // case falls back to a toast.
        if (!activity.isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The title is this fixed resource whatever messageId is passed.
            builder.setTitle(R.string.uninitilizedmemorybutton);
            builder.setMessage(messageId);
            // A null listener means OK only closes the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // The resource is resolved here because the toast path takes a String.
            String msg = activity.getString(messageId);

            showLongToastText(activity, msg);
        }

    }

    /**
     * Configures a WebView: hides its zoom controls, shows the loading progress and opens links externally.
     * 
     * @param activity
     *            the activity containing the WebView
     * @param webView
     *            the WebView
     */
    public static void setupWebView(Activity activity, WebView webView) {
        // Hide the zoom controls
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // -1 is RelativeLayout.TRUE, the value a boolean rule such as ALIGN_PARENT_BOTTOM expects.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        // The zoom controls are hidden before being added, so they never take up layout space.
        // Each call adds one more hidden view to the activity.
        View view = webView.getZoomControls();
        view.setVisibility(View.GONE);
        activity.addContentView(view, params);
        // Page-load progress is reported through the activity's window progress.
        webView.setWebChromeClient(new ProgressChromeClient(activity));
        // Every link the page tries to follow is handed to openLink instead of loading in place.
        webView.setWebViewClient(new LinkWebViewClient(activity));
    }

    /**
     * Shows an alert dialog of an error message.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param message
     *            the error message
     */
    public static void showMessageDialog(Activity activity, CharSequence message) {
        // This is the same finishing-activity guard as showErrorDialog; the title is fixed.
        if (!activity.isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.restorebackup);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // message must not be null on this path, because toString() is called on it.
            showLongToastText(activity, message.toString());
        }

    }

    /**
     * Shows an alert dialog of an error message with title.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param title
     *            the title
     * @param message
     *            the error message
     */
    public static void showTitledDialog(Activity activity, CharSequence title, CharSequence message) {
        if (!activity.isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // Same fallback as showMessageDialog: message must not be null when the activity is
            // finishing.
            showLongToastText(activity, message.toString());
        }

    }

    /**
     * Shows a long toast message from the main thread UI.
     * 
     * @param context
     *            the context
     * @param messageId
     *            the resource ID of the message
     */
    public static void showLongToast(Context context, int messageId) {
        // Toasts must be created on a thread with a Looper, normally the UI thread.
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a long toast message from the main thread UI.
     * 
     * @param context
     *            the context
     * @param message
     *            the toast message
     */
    public static void showLongToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a dialog box asking for login credentials.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param titleId
     *            the title ID properties value
     * @param messageId
     *            the message ID properties value
     * @param userName
     *            the initial user name
     * @param settingSink
     *            the settings sink for updated login credentials
     */
    public static void showLoginDialog(Context activity, int titleId, int messageId, final String userName,
            final SettingSink settingSink) {

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View form = inflater.inflate(R.layout.logindialog, null);
        // The logindialog layout must contain TextViews with the IDs username and password, or
        // these casts and the later setText fail.
        final TextView userText = (TextView) form.findViewById(R.id.username);
        final TextView passwordText = (TextView) form.findViewById(R.id.password);

        // Fill in the current user
        userText.setText(userName);

        // The context must be an Activity for show() to get a window; the parameter is named
        // activity for that reason.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_lock_lock);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setView(form);
        // The views themselves, not their current text, are handed over, so what the user typed
        // can be read when OK is pressed.
        builder.setPositiveButton(R.string.ok, new TextInputClickListener(settingSink, userText, passwordText));
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shows an alert dialog with a message and an OK / Cancel button.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param listener
     *            the listener called when the user clicks the OK button
     */
    public static void showConfirmDialog(Context activity, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.areyousure);
        // Only OK runs the listener; Cancel has a null listener and only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shows a notification.
     * 
     * @param context
     *            the context
     * @param intent
     *            the intent that should be started
     * @param notificationId
     *            the notification ID
     * @param iconId
     *            the icon ID
     * @param title
     *            the title
     * @param content
     *            the content
     */
    public static void showNotification(Context context, Intent intent, int notificationId, int iconId, String title,
            String content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // content doubles as the ticker text, and the timestamp is the moment of posting.
        Notification notification = new Notification(iconId, content, System.currentTimeMillis());
        // The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT. Equal intents therefore
        // share one PendingIntent, and the newest call's extras replace the older ones.
        notification.setLatestEventInfo(context, title, content,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Marks the notification as ongoing.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // notificationId is the notification ID: posting again under the same ID replaces the
        // notification. Because it is ongoing, the user cannot swipe it away, so it must be
        // cancelled by ID.
        nm.notify(notificationId, notification);
    }

    /**
     * Shows an alert dialog with a message and an OK / Cancel button.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param msg
     *            the message
     * @param listener
     *            the listener called when the user clicks the OK button
     */
    public static void showOkCancelDialog(Context activity, CharSequence msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shows an alert dialog with a message and a Yes / feed / Cancel button.
     * 
     * @param activity
     *            the activity showing the dialog
     * @param msg
     *            the message
     * @param yesListener
     *            the listener called when the user clicks the yes button
     * @param feedListener
     *            the listener called when the user clicks the feed button
     */
    public static void showYesNoDialog(Context activity, CharSequence msg,
            DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener feedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        // There are three outcomes: yes calls yesListener, the neutral button calls feedListener,
        // and cancel only closes the dialog.
        builder.setPositiveButton(R.string.yes, yesListener);
        builder.setNeutralButton(R.string.wholegrfeed, feedListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Opens a link with a view intent.
     * 
     * @param context
     *            used to open the link
     * @param link
     *            the link to open
     */
    public static void openLink(Context context, String link) {

        // Any failure, such as no app able to handle the URI or a null link, ends in the toast
        // instead of propagating.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            context.startActivity(i);
        } catch (Throwable t) {
            Logger.errorWithThrowable(TAG, t.getMessage(), t);
            showLongToastText(context, "Could not open browser for link");
        }
    }

    /**
     * Prompts for a string dialog box.
     * 
     * @param context
     *            the context
     * @param message
     *            the initial message
     * @param callback
     *            the callback
     */
    public static void showInputDialog(Context context, String message, final MessageCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inputView = inflater.inflate(R.layout.inputdialog, null);
        final TextView inputNameText = (TextView) inputView.findViewById(R.id.input);
        inputNameText.setText(message);
        // These two calls keep the input on one line, so Enter does not insert a newline into the
        // name.
        inputNameText.setLines(1);
        inputNameText.setSingleLine();
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
        inputDialog.setTitle(R.string.memorybutton);
        inputDialog.setMessage(R.string.enterbuttonname);
        inputDialog.setView(inputView);
        inputDialog.setPositiveButton(R.string.ok, new RenameClickListener(inputNameText, callback));
        inputDialog.setNegativeButton(R.string.cancel, new NoOpClickListener());
        inputDialog.setCancelable(true);
        inputDialog.show();
    }

    /**
     * Closes the cursors.
     * 
     * @param cur
     *            the cursor
     */
    public static void closeCursor(Cursor cur) {
        // A null cursor is accepted and ignored.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Displays a single-choice dialog.
     * 
     * @param context
     *            the context
     * @param labels
     *            the labels to choose from
     * @param selection
     *            the current selection
     * @param indexCallback
     *            the callback
     */
    public static void showSingleChoiceDialog(Context context, String[] labels, int selection,
            IndexCallback indexCallback) {
        // A mutable holder shared by the select and confirm listeners. OK reports the last tapped
        // item, or the initial selection if nothing was tapped. With selection -1 nothing is
        // checked and OK reports -1.
        final AtomicInteger selectedIndex = new AtomicInteger(selection);
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(context);
        // Tapping an item only records it; the dialog stays open.
        choiceDialog.setSingleChoiceItems(labels, selection,
                new ChoiceSelectListener(selectedIndex));
        choiceDialog.setPositiveButton(R.string.ok, new ChoiceConfirmListener(indexCallback,
                selectedIndex));
        // Cancel drops the choice; the callback is not called.
        choiceDialog.setNegativeButton(R.string.cancel, null);
        choiceDialog.show();
    }

    /**
     * Displays a dismiss choice dialog.
     * 
     * @param context
     *            the context
     * @param labels
     *            the labels to choose from
     * @param selection
     *            the current selection
     * @param indexCallback
     *            the callback
     */
    public static void showChoiceDialog(Context context, String[] labels, int selection, IndexCallback indexCallback) {
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(context);
        // There is no OK button: tapping an item reports it at once and closes the dialog.
        choiceDialog.setSingleChoiceItems(labels, selection, new ChoiceDismissListener(indexCallback));
        choiceDialog.show();
    }

    /**
     * Loads HTML to a web view.
     * 
     * @param theWebView
     *            the web view
     * @param theHtml
     *            the HTML
     */
    public static final void loadHtml(WebView theWebView, String theHtml) {
        // loadData treats its data as URL-encoded, so characters like '#' and '%' must be escaped;
        // "50% #1" becomes "50%25%20%231".
        String html = Uri.encode(theHtml);
        theWebView.loadData(html, "text/html", "UTF-8");
    }

    /**
     * Shows a short toast message from the main thread UI.
     * 
     * @param context
     *            the context
     * @param messageId
     *            the resource ID of the message
     */
    public static void showShortToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short text toast message from the main thread UI.
     * 
     * @param context
     *            the context
     * @param message
     *            the message
     */
    public static void showShortToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a pop dialog message.
     * 
     * @param context
     *            the context
     * @param message
     *            the message
     */
    public static void showAlertMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shows a progress dialog.
     * 
     * @param context
     *            the context
     * @param titleId
     *            the title resource ID
     * @param message
     *            the message
     * @return the progress dialog
     */
    public static ProgressDialog showProgressDialog(Context context, int titleId, CharSequence message) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        // A horizontal style with indeterminate set shows a moving bar with no numbers.
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setTitle(titleId);
        loadingDialog.setMessage(message);
        // Back cannot close it, so the caller must dismiss the returned dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Describes an intent.
     * 
     * @param intent
     *            the intent
     * @return the description
     */
    public static String describeIntent(Intent intent) {

        String description;

        // A null intent gives a fixed text instead of throwing.
        if (intent == null) {
            description = "Intent is null!";
        } else {

            StringBuilder b = new StringBuilder();
            b.append("[");

            // Appending + "" turns a null value into the text "null", e.g. "[action: null]".
            b.append("[action: ").append(intent.getAction() + "").append("]");

            Set<String> categories = intent.getCategories();
            // Arrays.toString gives "[a, b]"; with no categories the text is "null".
            b.append("[categories: ").append(categories != null ? Arrays.toString(categories.toArray(new String[] {}))
                    : "null").append("]");

            b.append("[data: ").append(intent.getDataString() + "").append("]");

            b.append("[flags: ").append(intent.getFlags() + "").append("]");

            b.append("[scheme: ").append(intent.getScheme() + "").append("]");

            b.append("[type: ").append(intent.getType() + "").append("]");

            Bundle extras = intent.getExtras();
            if (extras != null) {

                Set<String> keys = extras.keySet();
                // The extras count comes first, then one bracket per key.
                b.append("[extras; size:").append(keys.size()).append("]");

                for (String key : keys) {
                    // A null value is printed as "null".
                    b.append("[extras; key:").append(key).append(" value: ").append(extras.get(key)).append("]");
                }
            }

            b.append("]");

            description = b.toString();
        }

        return description;
    }

}
