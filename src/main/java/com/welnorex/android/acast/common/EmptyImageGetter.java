/*
 * Html image getter that answers every image source with the shared placeholder drawable from
 * AppUtils, whatever the source.
 */
package com.welnorex.android.acast.common;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class EmptyImageGetter implements Html.ImageGetter {
    @Override
	public final Drawable getDrawable(String source) {
        return AppUtils.placeholderDrawable;
    }
}
