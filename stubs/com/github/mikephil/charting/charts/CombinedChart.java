/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what more/usage uses. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bars and lines over one row of x labels, drawn plainly: each series scaled to its axis range,
 * value labels from the series' formatter, the description at the bottom right. No grid, shadows,
 * legend, animation or touch.
 */
public class CombinedChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CombinedData data;
    private String description = "";

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Ignored here. In MPAndroidChart, turning this on fills the chart's grid area with a
     * background colour.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here. In MPAndroidChart, turning this on draws a shadow behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When there is no data, this draws an empty view. MPAndroidChart shows a no-data message
        // instead.
        if (data == null || data.getXVals() == null)
            return;
        float pad = 24 * density;
        float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;
        float slot = (right - left) / Math.max(1, data.getXVals().length);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF000000);
        paint.setTextSize(10 * density);
        for (int i = 0; i < data.getXVals().length; i++)
            canvas.drawText(data.getXVals()[i], left + slot * (i + 0.5f), bottom + 12 * density, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, getHeight() - 2 * density, paint);
        paint.setTextAlign(Paint.Align.CENTER);

        if (data.getBarData() != null) {
            int index = 0;
            for (BarDataSet set : data.getBarData().getDataSets()) {
                paint.setColor(set.getColor());
                for (BarEntry e : set.getEntries()) {
                    float x = left + slot * (e.getXIndex() + 0.5f);
                    canvas.drawRect(x - slot * 0.35f, y(set, e, top, bottom), x + slot * 0.35f, bottom, paint);
                }
                drawValues(canvas, set, index++, left, slot, top, bottom);
            }
        }
        if (data.getLineData() != null) {
            int index = 0;
            for (LineDataSet set : data.getLineData().getDataSets()) {
                paint.setStrokeWidth(set.getLineWidth() * density);
                Entry prev = null;
                for (Entry e : set.getEntries()) {
                    float x = left + slot * (e.getXIndex() + 0.5f);
                    float y = y(set, e, top, bottom);
                    if (prev != null) {
                        paint.setColor(set.getColor());
                        canvas.drawLine(left + slot * (prev.getXIndex() + 0.5f), y(set, prev, top, bottom), x, y, paint);
                    }
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleSize() * density, paint);
                    prev = e;
                }
                if (set.isDrawValuesEnabled())
                    drawValues(canvas, set, index++, left, slot, top, bottom);
            }
        }
    }

    /**
     * Scales only to the range set on the axis. With no range set, both ends are 0, so every point
     * sits at the bottom. MPAndroidChart instead works out an unset range from the data.
     */
    private float y(DataSet<?> set, Entry e, float top, float bottom) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float f = range > 0 ? (e.getVal() - axis.getAxisMinimum()) / range : 0;
        return bottom - Math.max(0, Math.min(1, f)) * (bottom - top);
    }

    private void drawValues(Canvas canvas, DataSet<? extends Entry> set, int index, float left, float slot, float top, float bottom) {
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        for (Entry e : set.getEntries()) {
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getVal(), e, index, viewPortHandler)
                    : String.valueOf(e.getVal());
            canvas.drawText(text, left + slot * (e.getXIndex() + 0.5f), y(set, e, top, bottom) - 4 * density, paint);
        }
    }
}
