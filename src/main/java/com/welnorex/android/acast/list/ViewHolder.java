/*
 * Caches a row's child views so each inflated row looks them up once.
 */
package com.welnorex.android.acast.list;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
  public ImageView statusIcon;
  public ImageView feedIcon;
  public TextView title;
  public TextView author;
  public TextView pubDate;
}
