/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.components;

/** The x axis; its labels are drawn at the bottom. */
public class XAxis {
    public enum XAxisPosition { BOTTOM }

    /** BOTTOM is the only position, and where the labels are drawn. */
    public void setPosition(XAxisPosition position) {
    }
}
