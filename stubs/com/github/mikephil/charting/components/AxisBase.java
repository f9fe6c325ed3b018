// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    private float axisMinimum;

    // The stand-in draws no axis lines, grid or labels, so their settings change nothing.
    public void setAxisLineColor(int color) { }
    public void setGridColor(int color) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
    public void setLabelCount(int count, boolean force) { }

    /** The lowest value the axis shows; the chart sets it to its data's lowest value. */
    public float getAxisMinimum() { return axisMinimum; }
    /**
     * MPAndroidChart keeps this value across data changes; this stub's chart replaces it.
     */
    public void setAxisMinimum(float minimum) { this.axisMinimum = minimum; }
}
