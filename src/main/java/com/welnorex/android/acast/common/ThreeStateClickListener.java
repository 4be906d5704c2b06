/*
 * Click handler that cycles a ThreeStateImageButton from null to true, from true to false and from
 * false back to null, then redraws the button's image.
 */
package com.welnorex.android.acast.common;

import android.view.View;

final class ThreeStateClickListener implements View.OnClickListener {
    private ThreeStateImageButton button;

    ThreeStateClickListener(ThreeStateImageButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        if (button.state == null) {
            button.state = true;
        } else if (button.state == null || true != button.state) {
            if (button.state != null && (!button.state))
                button.state = null;
        } else {
            button.state = false;
        }
        button.updateImage();
    }
}
