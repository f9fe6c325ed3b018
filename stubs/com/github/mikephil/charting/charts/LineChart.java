// Stand-in for MPAndroidChart's LineChart (the library isn't served here): a small chart view that
// keeps its data, draws its line with the fill below it, and on touch reports the entry
// nearest the touch to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean dragEnabled = true;
    private float maxHighlightDistance = 500f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { this.listener = listener; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { this.highlightPerDragEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { this.dragEnabled = enabled; }
    // The stand-in neither zooms nor draws a grid background.
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public float getMaxHighlightDistance() { return maxHighlightDistance; }
    public void setMaxHighlightDistance(float distanceDp) { this.maxHighlightDistance = distanceDp; }

    /** The library animates the drawing in; here the chart is simply drawn again. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Works out the axis range from the data again. */
    public void notifyDataSetChanged() {
        float min = 0f;
        if (data != null && !data.getDataSet().getEntries().isEmpty()) {
            min = Float.MAX_VALUE;
            for (Entry entry : data.getDataSet().getEntries()) min = Math.min(min, entry.getY());
        }
        // Unlike MPAndroidChart, this overwrites any minimum set through setAxisMinimum with the
        // data's lowest value, or with 0 when there is no data, and adds no space below it.
        axisLeft.setAxisMinimum(min);
        axisRight.setAxisMinimum(min);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntries().size() < 2) return;
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = screenX(entries.get(i).getX());
            float y = screenY(entries.get(i).getY());
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            float base = set.getFillFormatter() == null ? axisLeft.getAxisMinimum()
                    : set.getFillFormatter().getFillLinePosition(set, this);
            Path fill = new Path(line);
            fill.lineTo(screenX(entries.get(entries.size() - 1).getX()), screenY(base));
            fill.lineTo(screenX(entries.get(0).getX()), screenY(base));
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.drawPath(line, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSet().getEntries().isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP
                || (highlightPerDragEnabled && event.getAction() == MotionEvent.ACTION_MOVE)) {
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (Entry entry : data.getDataSet().getEntries()) {
                float distance = Math.abs(screenX(entry.getX()) - event.getX());
                if (distance < best) {
                    best = distance;
                    nearest = entry;
                }
            }
            if (listener != null) {
                if (best <= maxHighlightDistance * getResources().getDisplayMetrics().density) {
                    // In this stub every UP selects, even on the entry already selected, and no
                    // highlight is drawn. MPAndroidChart instead clears a highlight that is tapped
                    // again and calls onNothingSelected.
                    listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY()));
                } else {
                    listener.onNothingSelected();
                }
            }
        }
        return true;
    }

    private float screenX(float x) {
        List<Entry> entries = data.getDataSet().getEntries();
        float first = entries.get(0).getX();
        float last = entries.get(entries.size() - 1).getX();
        float width = Math.max(getWidth(), 1);
        return last == first ? width / 2 : (x - first) / (last - first) * width;
    }

    private float screenY(float y) {
        float min = axisLeft.getAxisMinimum();
        float max = min;
        for (Entry entry : data.getDataSet().getEntries()) max = Math.max(max, entry.getY());
        float height = Math.max(getHeight(), 1);
        return max == min ? height / 2 : height - (y - min) / (max - min) * height;
    }
}
