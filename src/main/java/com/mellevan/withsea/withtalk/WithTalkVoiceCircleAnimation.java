/*
 * Animates a voice circle from its current angle to a target angle and writes the elapsed time
 * into a text view. Each frame sets the interpolated angle, redraws the circle and shows the
 * seconds since the first frame as (mm:ss).
 */
package com.mellevan.withsea.withtalk;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.util.Date;

public class WithTalkVoiceCircleAnimation extends Animation {
    private WithTalkVoiceCircle circle;

    private float oldAngle;
    private float newAngle;

    private TextView timeView;

    private long startTime;

    public WithTalkVoiceCircleAnimation(WithTalkVoiceCircle circle, int newAngle, TextView timeView) {
        // The start angle is captured at construction, so a later change to the circle does not
        // shift this run.
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
        this.timeView = timeView;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Example: going from 0 to 360 at an interpolatedTime of 0.25 gives 90.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        // The clock starts on the first frame, not when the animation is constructed.
        if (startTime == 0)  {
            startTime = new Date().getTime();
        }

        circle.setAngle(angle);
        circle.invalidate();

        long intTime = (new Date().getTime() - startTime) / 1000;

        // For example, 75 seconds displays as (01:15).
        timeView.setText(String.format("(%02d:%02d)", (intTime / 60), (intTime % 60)));
    }
}
