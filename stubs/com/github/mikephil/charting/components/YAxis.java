/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.components;

/** A y axis: the value range a data set is scaled to. */
public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    private float min = 0f;
    private float max = 0f;

    /** This renderer draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public float getAxisMinimum() {
        return min;
    }

    public float getAxisMaximum() {
        return max;
    }
}
