package com.welnorex.android.acast.common;

import android.content.DialogInterface;
import android.widget.TextView;

final class TextInputClickListener implements DialogInterface.OnClickListener {
    private SettingSink listener;

    private TextView titleView;

    private TextView urlView;

    TextInputClickListener(SettingSink listener, TextView titleView, TextView urlView) {
        this.listener = listener;
        this.titleView = titleView;
        this.urlView = urlView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // With no listener the click is ignored. The title field becomes the setting key and the
        // url field its value.
        if (listener != null) {
            String key = titleView.getText().toString();
            String val = urlView.getText().toString();
            listener.putSetting(key, val);
        }
    }
}
