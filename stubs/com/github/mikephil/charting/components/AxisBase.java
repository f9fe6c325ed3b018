// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float[] gridDash;
    private int labelCount = 6;
    private float axisMinimum;

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { this.gridColor = color; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }
    public void setLabelCount(int count, boolean force) { this.labelCount = count; }
    public int getLabelCount() { return labelCount; }

    /** The lowest value the axis shows; the chart sets it to its data's lowest value. */
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float minimum) { this.axisMinimum = minimum; }
}
