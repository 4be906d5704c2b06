/*
 * ImageButton that holds a nullable Boolean state and shows it as one of three images: grey for
 * null, green for true and red for false. Construction draws the image for the initial null state
 * and installs the cycling click listener. setState and each click redraw the image to match the
 * new state.
 */
package com.welnorex.android.acast.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.welnorex.android.acast.R;

public class ThreeStateImageButton extends ImageButton {
    /**
     * Package-visible so the click listener can set it directly; each change must be followed by
     * updateImage.
     */
    Boolean state = null;

    private Marker tracker = null;

    public ThreeStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreeStateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        updateImage();
        setOnClickListener(new ThreeStateClickListener(this));
    }

    final void updateImage() {
        if (state == null) {
            setImageResource(R.drawable.btn_toggle_grey);
        } else if (state == null || true != state) {
            if (state != null && (!state))
                setImageResource(R.drawable.btn_toggle_red);
        } else {
            setImageResource(R.drawable.btn_toggle_green);
        }

    }

    public final Boolean getState() {
        return state;
    }

    public final void setState(Boolean state) {
        this.state = state;
        updateImage();
    }
}
