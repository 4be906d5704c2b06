package com.welnorex.android.acast.common;

import android.content.DialogInterface;
import android.widget.TextView;

final class TextInputClickListener implements DialogInterface.OnClickListener {
    private SettingSink listener;

    private TextView userView;

    private TextView passwordView;

    TextInputClickListener(SettingSink listener, TextView userView, TextView passwordView) {
        this.listener = listener;
        this.userView = userView;
        this.passwordView = passwordView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // With no listener the click is ignored. The user field becomes the setting key and the
        // password field its value.
        if (listener != null) {
            String key = userView.getText().toString();
            String val = passwordView.getText().toString();
            listener.putSetting(key, val);
        }
    }
}
