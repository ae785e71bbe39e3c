/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.data;

/** An entry drawn as a bar. */
public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
