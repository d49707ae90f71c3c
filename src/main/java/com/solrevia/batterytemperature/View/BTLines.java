/*
 * Draws one or more series of DataPoint values as smooth curves against a shared value axis, and
 * scrolls them horizontally. setData keeps the series and posts a runnable that, once the view is
 * laid out, computes the value range and point spacing, allocates an offscreen bitmap as wide as
 * all points, builds one gradient paint per series from setLineColor's colours, then either plays
 * the intro animation or re-selects the current point. Curves reach cacheCanvas only through those
 * animations and setClickedData, and onDraw copies the window of that bitmap chosen by offsetX,
 * then draws the axes, x labels and edge glows. Drags and flings change offsetX, and a confirmed
 * tap picks the nearest index, animates the highlight there and notifies the listener.
 */
package com.solrevia.batterytemperature.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;
import android.widget.Scroller;
import android.widget.Toast;

import com.solrevia.batterytemperature.Attrs;
import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.util.DisplayUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * a simple line chart widget display battery temperature
 */
public class BTLines extends View {

    private static final String TAG = "BTLines";

    /**
     * Reused by drawCache on each frame, so onDraw allocates no rectangles.
     */
    Rect srcRect;
    Rect dstRect;
    /* coordinate ui */
    private int defaultHeight = DisplayUtil.dpToPx(150);
    /**
     * Used by onMeasure when the spec is UNSPECIFIED or allows more than this.
     */
    private int defaultWidth = DisplayUtil.dpToPx(250);
    /**
     * Colour of linePaint, which draws the two axis lines.
     */
    private int axisColor;
    private int labelPadding = DisplayUtil.dpToPx(5);

    //value range showed in Y line
    private int maxTemperature;
    /**
     * Starts from the attributes, then computeRange replaces both bounds with ones taken from the
     * data.
     */
    private int minTemperature;

    private int labelColor;
    /** the wanted number of vertical labels, used to compute the label step (at least one unit)*/
    private int yLabelCount;
    /**
     * Read with getFloat, so it is a raw pixel value, not a dimension.
     */
    private float labelTextSize;
    private float strokeWidth;
    private RectF chartRect;
    private RectF xLabelRect;
    private RectF yLabelRect;
    /**
     * Outer radius of the marker on the selected point; the marker's inner circle has radius
     * pointRadius minus pointStrokeWidth.
     */
    private int pointRadius = DisplayUtil.dpToPx(2);
    /**
     * Stroke width of the gradient curves and the grey full curves, not of the axes.
     */
    private float pointStrokeWidth;
    /**
     * Points that fit across the chart width; prepareData lowers it to the first series' size when
     * that is smaller.
     */
    private int visibleCount;
    DataClickListener onDataClickListener;

    /**
     * Series 0 sets the point count, the tap range and the x labels; every other series is read at
     * the same indexes.
     */
    private List<DataPoint>[] dataSeries;
    /**
     * One colour array per series, spread from the top to the bottom of the chart.
     */
    private int[][] lineColors;
    /**
     * Highlighted point; prepareData resets it to the last point of series 0.
     */
    private int selectedIndex;
    /**
     * Pixels between neighbouring points; Float.MAX_VALUE when fewer than two points are visible.
     */
    private float stepX;

    /* label paint */
    private String placeholderText = "-00";// used to calculate the yLabelRect width
    private Paint linePaint;
    private Paint labelPaint;
    /**
     * Grey stroke that draws each full curve under its highlighted part.
     */
    private Paint axisPaint;
    private Paint clearPaint;

    /**
     * One gradient paint per series in the order of lineColors, indexed alongside selectedPaths
     * and fullPaths.
     */
    private List<Paint> linePaints = new ArrayList<>();

    /**
     * Draws into cacheBitmap, whose width is the chart width minus minOffsetX, so every point fits
     * in it.
     */
    private Canvas cacheCanvas = new Canvas();
    private Bitmap cacheBitmap;
    /**
     * Per series, the curve from the first point to the highlighted one plus its marker; while
     * this list is empty, setData plays the intro animation instead of re-selecting.
     */
    private List<Path> selectedPaths = new ArrayList<>();
    /**
     * Per series, the curve through every point.
     */
    private List<Path> fullPaths = new ArrayList<>();

    private ValueAnimator clickAnimator;

    /* interactive */
    float lastTouchX;
    /**
     * x at ACTION_DOWN, from which the edge pull distance is measured.
     */
    float downTouchX;
    /**
     * Negative values move content left; onDraw clamps it to between minOffsetX and 0 before
     * drawing.
     */
    private float offsetX;// offset of chart and labels
    private float minOffsetX;// smallest offset, the last data point at the right edge

    private Scroller scroller;
    /**
     * Upper bound passed to computeCurrentVelocity, so a fling never starts faster than this.
     */
    private float maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private EdgeEffect leftEdgeEffect;
    private EdgeEffect rightEdgeEffect;
    /**
     * One measure per series; after a tap each holds the full curve, so animation frames cut
     * prefixes of it.
     */
    private List<PathMeasure> pathMeasures;
    /**
     * Handles only confirmed single taps, which fire once the double-tap timeout has passed.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Undoes the scroll and the label column: chartRect.left 40, offsetX -200,
                    // stepX 50 and a tap at x 300 give round(460 / 50) = 9.
                    int index = Math.round((e.getX() - offsetX - chartRect.left) / stepX);
                    Log.i(TAG, "click data:" + selectedIndex);
                    // With no data a toast is shown and nothing is selected.
                    if (dataSeries == null || dataSeries.length <= 0 ||
                            dataSeries[0].size() <= 0) {
                        Toast.makeText(getContext(),
                                getContext().getString(R.string.no_data), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // taps beside the chart select the nearest existing point
                        index = Math.max(0, Math.min(index, dataSeries[0].size() - 1));
                        setClickedData(index);
                    }
                    return super.onSingleTapConfirmed(e);
                }
            });

    /**
     * Called by setClickedData with the chosen index, whether it comes from a tap, the end of the
     * intro or a repeated setData.
     */
    public interface DataClickListener {
        void onDataClick(int index);
    }

    public void setOnDataClickListener(DataClickListener onDataClickListener) {
        this.onDataClickListener = onDataClickListener;
    }

    /**
     * Reads the styled attributes by position in Attrs.Styleable.BTLines, so each index follows
     * that array's order; the defaults give a 0 to 20 range, five labels and ten visible points.
     * initPaints runs afterwards because it copies these colours and widths into the paints.
     */
    public BTLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        srcRect = new Rect();
        dstRect = new Rect();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.Styleable.BTLines);
        axisColor = typedArray.getColor(4, Color.GRAY);
        labelColor = typedArray.getColor(6, Color.GRAY);
        labelTextSize = typedArray.getFloat(7, DisplayUtil.dpToPx
                (12));
        strokeWidth = typedArray.getDimension(5, 3);
        pointStrokeWidth = typedArray.getDimension(0, 5);
        minTemperature = typedArray.getInt(3, 0);
        maxTemperature = typedArray.getInt(2, 20);
        yLabelCount = typedArray.getInt(8, 5);
        visibleCount = typedArray.getInt(1, 10);
        typedArray.recycle();

        initPaints();
        scroller = new Scroller(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        pathMeasures = new ArrayList<>();
        initVelocityTracker();
    }

    /**
     * Returns the bound in use, which after setData comes from the data rather than from the
     * attributes.
     */
    public float getMaxTemperature() {
        return maxTemperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    /**
     * Reuses an existing tracker, only clearing its samples.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(axisColor);
        linePaint.setStrokeWidth(strokeWidth);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(pointStrokeWidth);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    /**
     * AT_MOST yields the smaller of size and default, EXACTLY yields the size, and anything else
     * yields the default; a 750 px default under AT_MOST 600 gives 600.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST: {
                if (size <= defaultSize) {
                    result = size;
                } else {
                    result = defaultSize;
                }
                break;
            }
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * initLayout runs here because it reads the measured size; each pass rebuilds the rects and
     * both edge effects.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureSize(defaultWidth, widthMeasureSpec);
        int measureHeight = measureSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
        initLayout();
    }

    /**
     * API 21 and up has a public setter; older versions tint the private mEdge and mGlow drawables
     * by reflection, and any failure leaves the default colour.
     */
    private void setEdgeColor(EdgeEffect edgeEffect, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            edgeEffect.setColor(color);
        } else {
            try {
                Field edgeField = EdgeEffect.class.getDeclaredField("mEdge");
                edgeField.setAccessible(true);
                Drawable edge = (Drawable) edgeField.get(edgeEffect);
                edge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                edge.setCallback(null);

                Field glowField = EdgeEffect.class.getDeclaredField("mGlow");
                glowField.setAccessible(true);
                Drawable glow = (Drawable) glowField.get(edgeEffect);
                glow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                glow.setCallback(null);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * The y label column is as wide as the placeholder text plus padding, and its bottom leaves
     * one text line plus padding for the x labels, since ascent is negative: height 450, descent
     * 7, ascent -28 and padding 15 give a bottom of 400. The chart fills the area right of the
     * column and above that band.
     */
    private void initLayout() {
        yLabelRect = new RectF(0, 0, labelPaint.measureText(placeholderText) + labelPadding,
                getMeasuredHeight() - labelPaint.descent() + labelPaint.ascent() - labelPadding);
        xLabelRect = new RectF(yLabelRect.right, yLabelRect.bottom, getMeasuredWidth(),
                getMeasuredHeight());
        chartRect = new RectF(yLabelRect.right, 0, getMeasuredWidth(), yLabelRect.bottom);

        leftEdgeEffect = new EdgeEffect(getContext());
        rightEdgeEffect = new EdgeEffect(getContext());
        // Sizes are passed as height then width because the effects are drawn rotated by 90 or 270
        // degrees.
        leftEdgeEffect.setSize((int) chartRect.height(), (int) chartRect.width());
        rightEdgeEffect.setSize((int) chartRect.height(), (int) chartRect.width());
        setEdgeColor(leftEdgeEffect, ContextCompat.getColor(getContext(), R.color.colorAccent));
        setEdgeColor(rightEdgeEffect, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    /**
     * Only the superclass runs; the layout is recomputed in onMeasure.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Re-selecting the current index redraws at once, while a new index animates the highlight
     * along the full curve. In both cases the cache is cleared and each series is drawn grey in
     * full, then in its gradient up to the marker.
     */
    private void setClickedData(int index) {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (index == selectedIndex) {
            // buildPaths also stores each point's position, which the circles below read.
            selectedPaths = buildPaths(0, selectedIndex);
            fullPaths = buildPaths(0, dataSeries[0].size() - 1);
            for (int i = 0; i < selectedPaths.size(); i++) {
                selectedPaths.get(i)
                        .addCircle(dataSeries[i].get(selectedIndex).getPosition().x, dataSeries[i]
                                .get(selectedIndex).getPosition().y, pointRadius, Path
                                .Direction.CCW);
                // Two concentric stroked circles form the marker.
                selectedPaths.get(i)
                        .addCircle(dataSeries[i].get(selectedIndex).getPosition().x, dataSeries[i]
                                .get(selectedIndex).getPosition().y, pointRadius - pointStrokeWidth, Path
                                .Direction.CCW);
            }
            // Clears the old highlight before the cache is repainted.
            cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (int i = 0; i < selectedPaths.size(); i++) {
                cacheCanvas.drawPath(fullPaths.get(i), axisPaint);
                cacheCanvas.drawPath(selectedPaths.get(i), linePaints.get(i));
            }
            invalidate();
        } else {
            final float[] startLengths = new float[dataSeries.length];
            final float[] endLengths = new float[dataSeries.length];
            pathMeasures.clear();
            for (int i = 0; i < startLengths.length; i++) {
                PathMeasure pathMeasure = new PathMeasure();
                pathMeasure.setPath(selectedPaths.get(i), false);
                // getLength covers only the first contour, which is the curve, so the marker
                // circles in the path are not counted.
                startLengths[i] = pathMeasure.getLength();
                pathMeasures.add(pathMeasure);
            }
            // A path built from point 0 matches the start of the full curve, so its length is the
            // distance along the full curve to the new index.
            selectedPaths = buildPaths(0, index);
            for (int i = 0; i < endLengths.length; i++) {
                pathMeasures.get(i).setPath(selectedPaths.get(i), false);
                endLengths[i] = pathMeasures.get(i).getLength();
                // From here each measure walks the full curve, so every frame can cut any length
                // from it.
                pathMeasures.get(i).setPath(fullPaths.get(i), false);
            }
            // A move still running stops, so only the new one rewrites the paths and the cache.
            if (clickAnimator != null) {
                clickAnimator.cancel();
            }
            clickAnimator = ValueAnimator.ofFloat(0, 1);
            clickAnimator.setInterpolator(new DecelerateInterpolator());
            clickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame takes the full curve up to an eased distance: a start length of
                    // 300, an end length of 500 and an animated value of 0.5 give 400.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        selectedPaths.get(i).reset();
                        pathMeasures.get(i).getSegment(0, startLengths[i] + (endLengths[i] -
                                        startLengths[i]) *
                                (float) animation
                                        .getAnimatedValue(), selectedPaths.get(i), true);
                    }
                    float[] pos = new float[2];
                    float[] tan = new float[2];
                    // get position and add circle
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        // The marker is placed at the end of that cut, so it slides along the
                        // curve.
                        pathMeasures.get(i).getPosTan(startLengths[i] + (endLengths[i] -
                                        startLengths[i]) *
                                (float) animation
                                        .getAnimatedValue(), pos, tan);
                        selectedPaths.get(i).addCircle(pos[0], pos[1], pointRadius,
                                Path.Direction.CCW);
                        selectedPaths.get(i).addCircle(pos[0], pos[1], pointRadius - pointStrokeWidth,
                                Path.Direction.CCW);
                    }
                    cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        cacheCanvas.drawPath(fullPaths.get(i), axisPaint);
                        cacheCanvas.drawPath(selectedPaths.get(i), linePaints.get(i));
                    }
                    postInvalidateOnAnimation();
                }
            });
            clickAnimator.start();
        }
        // Assigned only after the branch, because the branch compares the old value with index.
        selectedIndex = index;
        if (onDataClickListener != null) {
            onDataClickListener.onDataClick(index);
        }
    }

    /**
     * Every event goes to the velocity tracker and the gesture detector first; returning true
     * keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                downTouchX = event.getX();
                // A new touch stops any running fling.
                scroller.abortAnimation();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Flings only when released strictly inside the scroll range. The scroller starts
                // at the finger's x, so computeScroll's deltas from lastTouchX continue from the
                // drag, and its y range is pinned at 0.
                if (offsetX < 0 && offsetX > minOffsetX) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    scroller.fling((int) event.getX(), (int) event.getY(), vx, 0, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, 0, 0);
                }
                Log.i(TAG, "offsetX:" + offsetX);
                velocityTracker.clear();
                leftEdgeEffect.onRelease();
                rightEdgeEffect.onRelease();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Not clamped here: onDraw clamps it before drawing, and the raw value decides
                // which edge glow is pulled below.
                offsetX += event.getX() - lastTouchX;
                if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                    if (offsetX > 0) {
                        Log.i(TAG, "pullx:" + (event.getX() - downTouchX) / chartRect.width());
                        // The pull is the drag distance since ACTION_DOWN as a fraction of the
                        // chart width; the vertical position is flipped for the left glow, which
                        // is drawn rotated by 270 degrees.
                        EdgeEffectCompat.onPull(leftEdgeEffect, (event.getX() - downTouchX) / chartRect.width(),
                                1 - (event.getY() - chartRect.top) / chartRect.height());
                    } else if (offsetX < minOffsetX) {
                        EdgeEffectCompat.onPull(rightEdgeEffect, (event.getX() - downTouchX) / chartRect
                                .width(), (event.getY() - chartRect.top) / chartRect.height());
                    }
                }
                invalidate();
                lastTouchX = event.getX();
            }
        }
        return true;
    }

    /**
     * Adds the scroller's x change since lastTouchX to offsetX. When a fling crosses an edge while
     * that edge's glow is idle, the glow absorbs the current velocity and the fling stops.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            offsetX += (scroller.getCurrX() - lastTouchX);
            if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                if (offsetX > 0 && leftEdgeEffect != null && leftEdgeEffect.isFinished()) {
                    leftEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    scroller.abortAnimation();
                } else if (offsetX < minOffsetX && rightEdgeEffect != null && rightEdgeEffect
                        .isFinished()) {
                    rightEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    scroller.abortAnimation();
                }
            }
            postInvalidateOnAnimation();
            lastTouchX = scroller.getCurrX();
        }
    }

    /**
     * Spreads the labels over the height minus one text line, at pixPerUnit pixels per unit, and
     * adding -ascent puts the top of each label at its value's height.
     */
    private void drawYLabels(Canvas canvas, float x, float top, float bottom) {
        float pixPerUnit = (bottom - top + labelPaint.ascent()) / (maxTemperature -
                minTemperature);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // The step is the integer range divided by yLabelCount - 1, or 1 when that gives 0: 20 to
        // 40 with five labels gives 40, 35, 30, 25, 20, while 0 to 3 labels every unit.
        for (int i = maxTemperature; i >= minTemperature; i -= (maxTemperature - minTemperature)
                / (yLabelCount - 1) > 0 ? (maxTemperature - minTemperature) / (yLabelCount - 1) : 1) {
            canvas.drawText(i + "", x - labelPadding, top + (maxTemperature - i) * pixPerUnit -
                    labelPaint.ascent(), labelPaint);
        }
    }

    /**
     * The y axis runs along the right edge of the label column and the x axis along the top of the
     * x label band.
     */
    private void drawAxes(Canvas canvas) {
        //draw Y line &label
        canvas.drawLine(yLabelRect.right, yLabelRect.top, yLabelRect.right,
                yLabelRect.bottom, linePaint);
        drawYLabels(canvas, yLabelRect.right, yLabelRect.top, yLabelRect.bottom);
        //draw X line
        canvas.drawLine(xLabelRect.left, xLabelRect.top, xLabelRect.right,
                xLabelRect.top, linePaint);
    }

    /**
     * The canvas is already shifted by offsetX, so drawing starts at the first visible index and
     * covers visibleCount + 1 labels: offsetX -260 and stepX 50 give indexes 5 to 15 when ten are
     * visible. Indexes past the data are skipped.
     */
    private void drawXLabels(Canvas canvas) {
        for (int i = Math.abs((int) (offsetX / stepX)); i <= Math.abs((int) (offsetX / stepX)) + visibleCount;
             i++) {
            if (dataSeries == null || dataSeries.length <= 0 ||
                    dataSeries[0].size() <= 0 || i >= dataSeries[0].size()) {
                continue;
            }
            // The first label is left-aligned and the last right-aligned, so neither extends past
            // its end of the chart.
            if (i == 0) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
            } else if (i == dataSeries[0].size() - 1) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                labelPaint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(dataSeries[0].get(i).getLabel(), (float) i * stepX + xLabelRect.left,
                    xLabelRect.top - labelPaint.ascent() + labelPadding, labelPaint);
        }
    }

    /**
     * The canvas is already translated by offsetX plus the chart's left edge, so copying bitmap x
     * from -offsetX over one chart width lands exactly in chartRect: offsetX -200 and width 600
     * copy x 200 to 800.
     */
    private void drawCache(Canvas canvas) {
        if (cacheBitmap != null) {
            srcRect.set((int) -offsetX, 0, (int) (chartRect.width() - offsetX), (int) chartRect.height());
            dstRect.set((int) -offsetX, 0, (int) (chartRect.width() - offsetX), (int) chartRect.height());
            canvas.drawBitmap(cacheBitmap, srcRect, dstRect, null);
        }
    }

    /**
     * offsetX is clamped first, so drags and flings past either end are drawn at the limit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxes(canvas);
        if (offsetX > 0) {
            offsetX = 0;
        } else if (offsetX <= minOffsetX) {
            offsetX = minOffsetX;
        }
        // draw circle and line road
        canvas.save();
        canvas.clipRect(chartRect);
        canvas.translate(offsetX + chartRect.left, 0);
        drawCache(canvas);
        canvas.restore();
        //draw X Label
        canvas.save();
        canvas.clipRect(xLabelRect);
        canvas.translate(offsetX, 0);
        drawXLabels(canvas);
        canvas.restore();
        // draw edge effect
        if (!leftEdgeEffect.isFinished()) {
            canvas.save();
            canvas.translate(chartRect.left, chartRect.bottom);
            canvas.rotate(270);
            if (leftEdgeEffect.draw(canvas)) {
                postInvalidateOnAnimation();
            }
            canvas.restore();
        }
        if (!rightEdgeEffect.isFinished()) {
            canvas.save();
            canvas.translate(chartRect.right, chartRect.top);
            canvas.rotate(90);
            if (rightEdgeEffect.draw(canvas)) {
                postInvalidateOnAnimation();
            }
            canvas.restore();
        }
    }

    /**
     * Sorts a copy, so the callers' lists keep their order. Rounding v - 0.5 and v + 0.5 widens
     * the range to whole units: values from 31.2 to 38.7 give 31 to 39, and a maximum of exactly
     * 38 gives 39.
     */
    private void computeRange(List<DataPoint> data) {
        List<DataPoint> dataCopy = new ArrayList<>();
        dataCopy.addAll(data);
        Collections.sort(dataCopy);

        minTemperature = Math.round(dataCopy.get(0).getValue() - 0.5f);
        maxTemperature = Math.round(dataCopy.get(dataCopy.size() - 1).getValue() + 0.5f);
    }

    /**
     * Uses every series for the range, so all curves share one scale. With a width of 600, ten
     * visible and 25 points, stepX is 600 / 9 ≈ 66.7, minOffsetX is -15 × 66.7 ≈ -1000, and the
     * cache bitmap is 1600 wide. Starting at minOffsetX shows the latest points.
     */
    private void prepareData() {
        List<DataPoint> allData = new ArrayList<>();
        for (List<DataPoint> singleSeriesData : dataSeries) {
            allData.addAll(singleSeriesData);
        }
        computeRange(allData);
        if (dataSeries[0].size() < visibleCount) {
            visibleCount = dataSeries[0].size();
        }
        if (visibleCount < 2) {
            stepX = Float.MAX_VALUE;
        } else {
            stepX = chartRect.width() / (visibleCount - 1);
        }
        minOffsetX = -(dataSeries[0].size() - visibleCount) * stepX;
        offsetX = minOffsetX;
        selectedIndex = dataSeries[0].size() - 1;
        Log.i(TAG, "mfx:" + minOffsetX);
        cacheBitmap = Bitmap.createBitmap((int) (chartRect.width() - minOffsetX), (int) chartRect
                .height(), Bitmap.Config.ARGB_8888);
        Log.i(TAG, "size:" + cacheBitmap.getWidth() + " " + cacheBitmap.getHeight());
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * Returns one path per series from startIndex to endIndex in bitmap coordinates, with x
     * starting at 0 because onDraw translates. Both cubic control points sit at the x midpoint,
     * the first at the previous y and the second at the current y, so the curve is flat at every
     * point. Each point's position is stored on it for the marker.
     */
    private List<Path> buildPaths(int startIndex, int endIndex) {
        List<Path> paths = new ArrayList<>();
        for (List<DataPoint> data : dataSeries) {
            Path path = new Path();
            //first point
            path.moveTo(startIndex * stepX, (1 - (data.get(startIndex).getValue() -
                    minTemperature)
                    / (maxTemperature - minTemperature)) * chartRect.height() - chartRect.top);
            data.get(startIndex)
                    .setPosition(new PointF(startIndex * stepX, (1 - (data.get(startIndex).getValue() -
                            minTemperature)
                            / (maxTemperature - minTemperature)) * chartRect.height() - chartRect.top));
            for (int i = startIndex + 1; i <= endIndex; i++) {
                path.cubicTo((i * stepX + (i - 1) * stepX) / 2,
                        (1 - (data.get(i - 1).getValue() - minTemperature) / (maxTemperature -
                                minTemperature)) * chartRect
                                .height() - chartRect.top,
                        (i * stepX + (i - 1) * stepX) / 2,
                        (1 - (data.get(i).getValue() - minTemperature) / (maxTemperature -
                                minTemperature)) * chartRect
                                .height() - chartRect.top,
                        i * stepX,
                        (1 - (data.get(i).getValue() - minTemperature) / (maxTemperature -
                                minTemperature)) * chartRect.height
                                () - chartRect.top);
                data.get(i)
                        .setPosition(new PointF(i * stepX, (1 - (data.get(i).getValue() - minTemperature)
                                / (maxTemperature - minTemperature)) * chartRect.height() -
                                chartRect.top));
            }
            paths.add(path);
            Log.i(TAG, "pathadd");
        }
        return paths;
    }

    /**
     * One int array per series, used as that series' gradient colours.
     */
    public void setLineColor(int[]... colors) {
        this.lineColors = colors;
    }

    /**
     * Each gradient runs vertically over chartRect with evenly spaced colours (null positions), so
     * a line's colour depends on its height.
     */
    private void createGradientPaints() {
        // Built anew on each call, so the current colours and bounds replace the old paints.
        linePaints.clear();
        LinearGradient gradient;
        for (int i = 0; i < lineColors.length; i++) {
            gradient = new LinearGradient(chartRect.left, chartRect.top,
                    chartRect.left,
                    chartRect.bottom, lineColors[i], null,
                    Shader.TileMode.CLAMP);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(pointStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(gradient);

            linePaints.add(paint);
        }
    }

    /**
     * Scrolls offsetX from 0 to minOffsetX while drawing a growing piece of each full curve into
     * the cache, taking 100 ms per point. The cache is not cleared between frames, so the pieces
     * add up to the whole curve. When it ends, setClickedData with the last index clears the cache
     * and draws the highlighted curves. It appends one path per series to selectedPaths, and
     * setData calls it only while that list is empty.
     */
    private void startIntroAnimation() {
        offsetX = 0;
        fullPaths = buildPaths(0, dataSeries[0].size() - 1);
        final float[] lengths = new float[fullPaths.size()];
        for (int i = 0; i < fullPaths.size(); i++) {
            selectedPaths.add(new Path());
            PathMeasure pathMeasure = new PathMeasure(fullPaths.get(i), false);
            pathMeasures.add(pathMeasure);
            lengths[i] = pathMeasure.getLength();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(100 * dataSeries[0].size());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = minOffsetX * (float) animation.getAnimatedValue();
                for (int i = 0; i < fullPaths.size(); i++) {
                    selectedPaths.get(i).reset();
                    pathMeasures.get(i)
                            .getSegment(-lengths[i] * offsetX / (-minOffsetX + chartRect.width()),
                                    (float) animation.getAnimatedValue() * lengths[i],
                                    selectedPaths.get(i), true);
                    cacheCanvas.drawPath(selectedPaths.get(i), linePaints.get(i));
                }
                postInvalidateOnAnimation();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickedData(selectedIndex);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * An empty first series is ignored. The rest waits for a post so that chartRect exists; after
     * the first data set, later calls re-select the last point without animation instead of
     * replaying the intro.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends DataPoint>... serriesData) {
        if (serriesData[0].size() < 1) {

            return;
        }
        this.dataSeries = (List[]) serriesData;
        // notify invalidate when UI ready
        post(new Runnable() {
            @Override
            public void run() {
                prepareData();
                createGradientPaints();

                if (selectedPaths != null && selectedPaths.size() > 0) {
                    setClickedData(selectedIndex);
                } else {
                    startIntroAnimation();
                }
            }
        });
    }

    /**
     * Subclasses supply the plotted value and the x label. Ordering is by value, which the sort in
     * computeRange uses; the position is set by buildPaths and read by setClickedData.
     */
    public static abstract class DataPoint implements Comparable {
        @Override
        public int compareTo(Object other) {
            return compareValue((DataPoint) other);
        }

        private PointF pointF;

        private void setPosition(PointF pointF) {
            this.pointF = pointF;
        }

        private PointF getPosition() {
            return pointF;
        }

        /**
         * Returns 1, 0 or -1 from a float comparison of the two values.
         */
        public int compareValue(DataPoint other) {
            if (getValue() == other.getValue()) {
                return 0;
            }
            if (getValue() > other.getValue()) {
                return 1;
            }
            return -1;

        }

        public abstract float getValue();

        /**
         * Only the labels of series 0 are drawn.
         */
        public abstract String getLabel();
    }
}
