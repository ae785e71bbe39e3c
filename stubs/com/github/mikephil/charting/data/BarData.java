/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The bar series of a chart. */
public class BarData {
    private final List<BarDataSet> dataSets = new ArrayList<BarDataSet>();

    public void addDataSet(BarDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
