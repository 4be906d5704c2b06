/*
 * Row view holder kept in a row's tag, so the label is looked up once for each inflated row.
 */
package com.welnorex.android.acast.activities;

import android.widget.TextView;

final class ListItemHolder
{
    TextView label;

    ListItemHolder() { }
}
