// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private int fillColor = color;
    private int fillAlpha = 85;
    private boolean drawFilled;
    /**
     * Null until set, where MPAndroidChart's LineDataSet starts with a DefaultFillFormatter.
     */
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        // The label is dropped, where MPAndroidChart's LineDataSet keeps it for the legend and
        // getLabel.
        this.entries = new ArrayList<>(entries);
    }

    public List<Entry> getEntries() { return entries; }
    /** The stand-in draws straight lines between entries, without circles or highlight lines. */
    public void setMode(Mode mode) { }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int fillAlpha) { this.fillAlpha = fillAlpha; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean drawFilled) { this.drawFilled = drawFilled; }
    public void setDrawCircles(boolean drawCircles) { }
    public void setCircleRadius(float circleRadius) { }
    public void setCircleColor(int circleColor) { }
    public void setHighLightColor(int highLightColor) { }
    public void setCubicIntensity(float cubicIntensity) { }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }
    public IFillFormatter getFillFormatter() { return fillFormatter; }
    public void setFillFormatter(IFillFormatter fillFormatter) { this.fillFormatter = fillFormatter; }
}
