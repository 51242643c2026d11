package com.dorridex.flashlight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The compass pointer: shows its image turned around its centre to the angle given by
 * updateDirection.
 */
public class CompassView extends ImageView {

    /**
     * This is the constructor that inflation from a layout needs, because it takes the XML
     * attributes.
     */
    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Angle in degrees, clockwise; the view's pivot defaults to its centre.
     */
    public void updateDirection(float direction) {
        // The angle is passed on without wrapping, so -90 and 270 look the same but getRotation
        // returns different values.
        setRotation(direction);
    }
}
