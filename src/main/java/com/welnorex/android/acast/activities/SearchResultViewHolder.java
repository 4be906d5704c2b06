/*
 * Per-row holder for a search result's icon and three text views; showLoading resets the row to a
 * placeholder.
 */
package com.welnorex.android.acast.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.android.acast.R;

/**
 * Holds a row's icon and three text views; all four must be set before showLoading runs.
 */
final class SearchResultViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView extraView;
    TextView infoView;

    SearchResultViewHolder() {

    }

    // resets the row to its placeholder state while the content loads
    static void showLoading(SearchResultViewHolder holder) {
        holder.titleView.setText("Loading...");
        // Setting null empties these views, so text left from an earlier use of the holder does
        // not show while loading.
        holder.extraView.setText(null);
        holder.infoView.setText(null);
        holder.iconView.setImageResource(R.drawable.podcast);
    }

}
