/*
 * Dialog listener that reads the current text of the given TextView on click and hands it to the
 * MessageCallback as a string, whichever button was pressed.
 */
package com.welnorex.android.acast.common;

import android.content.DialogInterface;
import android.widget.TextView;

final class RenameClickListener implements DialogInterface.OnClickListener {
    private TextView input;
    private MessageCallback callback;

    RenameClickListener(TextView input, MessageCallback callback) {
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newName = input.getText().toString();
        callback.onMessage(newName);
    }
}
