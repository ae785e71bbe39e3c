/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.data;

/** The x labels and the bar and line series drawn together. */
public class CombinedData {
    private final String[] xVals;
    private LineData lineData;
    private BarData barData;

    public CombinedData(String[] xVals) {
        this.xVals = xVals;
    }

    public String[] getXVals() {
        return xVals;
    }

    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setData(BarData data) {
        this.barData = data;
    }

    public BarData getBarData() {
        return barData;
    }
}
