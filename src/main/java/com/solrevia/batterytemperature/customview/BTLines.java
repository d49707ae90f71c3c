/*
 * Draws one or more temperature series as smoothed lines in a horizontally scrollable chart, with
 * a Y-label column on the left and X labels below. setData posts work that takes the value range
 * and point spacing from the laid-out plot area and renders the lines into an off-screen bitmap as
 * wide as the whole series. That work then plays an intro sweep or redraws the selected point, and
 * onDraw only copies the visible window of that bitmap, shifted by offsetX. Touch moves and flings
 * change offsetX and pull edge glows past either end, and a tap animates the colored part of every
 * line to end at the tapped index and tells the listener. setLineColor must come before setData's
 * posted work, and that work reads plotRect, which initBounds creates on the first size change.
 */
package com.solrevia.batterytemperature.CustomView;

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

import com.solrevia.batterytemperature.R;
import com.solrevia.batterytemperature.util.DimensionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * view that can draw multiple lines
 */
public class BTLines extends View {
    /**
     * yLabelRect is the left column for Y labels, plotRect the area right of it above the X-label
     * band, and chartRect that band; all three are rebuilt on every size change.
     */
    private RectF yLabelRect, chartRect, plotRect;
    /**
     * Holds the lines for the whole series at pointSpacing apart, so it is as wide as the plot
     * plus the hidden scroll range; onDraw copies only the visible slice.
     */
    private Bitmap cacheBitmap;
    /**
     * Bound to cacheBitmap in prepareData; all line drawing goes through it rather than straight
     * to the view.
     */
    private Canvas cacheCanvas = new Canvas();
    //The Paint for the axes
    private Paint linePaint;
    private Paint textPaint;
    //The color of the axes
    private int axisColor;
    /**
     * Used by measureDimension when the parent does not give an exact size.
     */
    private int defaultHeight = DimensionUtil.dpToPx(150);
    private int defaultWidth = DimensionUtil.dpToPx(250);
    //The color of the axes' text
    private int textColor;
    //The maximum length of labels
    private String labelSample = "-00";
    private int textPadding = DimensionUtil.dpToPx(5);
    private float textSize;
    /**
     * Outer radius of the ring marking the selected point; the inner circle is this minus
     * strokeWidth.
     */
    private int pointRadius = DimensionUtil.dpToPx(2);
    private float lineWidth;
    private float strokeWidth;
    /**
     * Start from the layout attributes, but updateRange replaces both with the data range once
     * data arrives; every y position and label depends on them.
     */
    private int minTemperature;
    private int maxTemperature;
    //The number of labels which will be drawn in Y axis
    private int labelCount;
    //The number of visible points will be drawn
    private int visibleCount;
    //The number of visible points that the layout asks for
    private int maxVisibleCount;
    /**
     * One gradient stroke paint per series, indexed like series.
     */
    private List<Paint> linePaints = new ArrayList<>();
    /**
     * Full-length path of each series, drawn gray under the colored part and used as the track the
     * selection animation cuts segments from.
     */
    private List<Path> basePaths = new ArrayList<>();
    private Paint clearPaint;
    private Paint axisPaint;
    private Scroller scroller;
    private float maxFlingVelocity;
    //Array to store colors for drawing
    private int[][] lineColors;
    /**
     * One PathMeasure per series; during animations each points at its base path.
     */
    private List<PathMeasure> measures;
    /**
     * Content scroll: 0 shows the first point and the negative minOffset the last; touch can push
     * it outside that range until onDraw clamps it.
     */
    private float offsetX;
    private float pointSpacing;
    private float minOffset;
    /**
     * Point counts come from series[0], so every other list must hold at least as many points.
     */
    private List<DataPoint>[] series;
    /**
     * Reused on every draw instead of being allocated per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    /**
     * Last x seen by a move or by the fling in computeScroll; each step adds only the change since
     * then to offsetX.
     */
    float lastX, downX;
    //Use to draw lines animation
    private ValueAnimator animator;
    /**
     * Colored prefix of each series up to the selected point, plus its ring; empty until the intro
     * animation fills it, which setData uses to tell a first load from a reload.
     */
    private List<Path> paths = new ArrayList<>();
    private VelocityTracker velocityTracker;
    private EdgeEffect leftEdge, rightEdge;
    private int selectedIndex;

    /**
     * The listener is called from setClickedData after every selection, including the one that
     * ends the intro and each reload.
     */
    public void setOnDataClickListener(OnDataClickListener dataClickListener) {
        this.dataClickListener = dataClickListener;
    }

    OnDataClickListener dataClickListener;

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    /**
     * A field initializer runs after the super constructor, so getContext() already returns the
     * context here; only confirmed single taps are handled, scrolling is done in onTouchEvent.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Converts the tap back to content space by undoing the translation used in onDraw.
            // With offsetX -500, plot left 30 and spacing 33.3, a tap at x 130 rounds to index 18.
            // A tap left of the first point takes the first point.
            int clickedIndex = Math.max(0, Math.round((e.getX() - offsetX - plotRect.left) / pointSpacing));
            Log.i("dtw", "click data:" + selectedIndex);
            // With no data a tap shows a message instead of selecting.
            if (series != null && series.length > 0 && series[0].size() > 0)
                setClickedData(clickedIndex);
            else
                Toast.makeText(getContext(), getContext().getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return super.onSingleTapConfirmed(e);
        }
    });


    /**
     * Attributes are read by their index in R.styleable.BTLines; the paints are made afterwards
     * because they use the colors and widths read here.
     */
    public BTLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BTLines);
        axisColor = a.getColor(4, Color.GRAY);
        textColor = a.getColor(6, Color.GRAY);
        textSize = a.getFloat(7, (float) DimensionUtil.dpToPx(12));
        lineWidth = a.getDimension(5, 3);
        strokeWidth = a.getDimension(0, 5);
        minTemperature = a.getInt(3, 0);
        maxTemperature = a.getInt(2, 20);
        labelCount = a.getInt(8, 5);
        maxVisibleCount = a.getInt(1, 10);
        a.recycle();
        initPaints();
        scroller = new Scroller(context);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        measures = new ArrayList<>();
        initVelocityTracker();
    }

    /**
     * One tracker serves the view's whole life and is cleared when it already exists.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * linePaint draws the axis lines, textPaint every label, axisPaint the gray full lines under
     * the colored ones, and clearPaint erases through the CLEAR transfer mode.
     */
    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(axisColor);
        linePaint.setStrokeWidth(lineWidth);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(strokeWidth);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST the smaller of default and limit (a 250 dp default
     * against a 200 px limit gives 200), UNSPECIFIED the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = defaultSize > specSize ? specSize : defaultSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            default:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureDimension(defaultWidth, widthMeasureSpec),
                measureDimension(defaultHeight, heightMeasureSpec));
    }

    /**
     * From API 21 the color is set directly; below that the private edge and glow drawables are
     * looked up by field name and tinted, and any exception leaves the default look.
     */
    private void setEdgeColor(EdgeEffect edgeEffect, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            edgeEffect.setColor(color);
        } else {
            try {
                Field mEdge = EdgeEffect.class.getDeclaredField("mEdge");
                mEdge.setAccessible(true);
                Drawable mEdgeDrawable = (Drawable) mEdge.get(edgeEffect);
                mEdgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mEdgeDrawable.setCallback(null); // free up any references
                Field mGlow = EdgeEffect.class.getDeclaredField("mGlow");
                mGlow.setAccessible(true);
                Drawable mGlowDrawable = (Drawable) mGlow.get(edgeEffect);
                mGlowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mGlowDrawable.setCallback(null); // free up any references
            } catch (Exception e) {
            }
        }
    }

    /**
     * The label column is as wide as labelSample plus padding and stops one text line (descent
     * minus ascent) plus padding above the bottom, leaving that band for X labels. The glows are
     * sized height by width because they are drawn turned 90 or 270 degrees along the plot's side
     * edges.
     */
    private void initBounds() {
        yLabelRect = new RectF(0, 0, textPaint.measureText(labelSample) + textPadding,
                getMeasuredHeight() - textPaint.descent() + textPaint.ascent() - textPadding);
        chartRect = new RectF(yLabelRect.right, yLabelRect.bottom, getMeasuredWidth(), getMeasuredHeight());
        plotRect = new RectF(yLabelRect.right, 0, getMeasuredWidth(), yLabelRect.bottom);
        Log.i("dtw", "lw:" + plotRect.width() + "lh:" + plotRect.height());
        leftEdge = new EdgeEffect(getContext());
        rightEdge = new EdgeEffect(getContext());
        leftEdge.setSize((int) (plotRect.height()), (int) (plotRect.width()));
        rightEdge.setSize((int) (plotRect.height()), (int) (plotRect.width()));
        setEdgeColor(leftEdge, ContextCompat.getColor(getContext(), R.color.colorAccent));
        setEdgeColor(rightEdge, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the measured size, so they are rebuilt whenever it changes.
        initBounds();
    }

    /**
     * Reselecting the current index redraws at once; any other index animates from the current end
     * to the new one along the full base path. This works because buildPaths(0, k) begins with the
     * same segments as buildPaths(0, n). paths must already hold one path per series, which the
     * intro animation ensures.
     */
    private void setClickedData(final int clickedIndex) {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (clickedIndex == selectedIndex) {
            // Rebuilding also refreshes each point's stored position, which the ring below reads.
            paths = buildPaths(0, selectedIndex);
            basePaths = buildPaths(0, series[0].size() - 1);
            for (int i = 0; i < paths.size(); i++) {
                // Two concentric circles stroked with the line's paint make a ring at the selected
                // point.
                paths.get(i).addCircle(
                        series[i].get(selectedIndex).getPosition().x,
                        series[i].get(selectedIndex).getPosition().y,
                        pointRadius, Path.Direction.CCW);
                paths.get(i).addCircle(
                        series[i].get(selectedIndex).getPosition().x,
                        series[i].get(selectedIndex).getPosition().y,
                        pointRadius - strokeWidth, Path.Direction.CCW);
            }
            // The whole cache is cleared and redrawn: gray full lines first, colored prefixes on
            // top.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (int i = 0; i < paths.size(); i++) {
                cacheCanvas.drawPath(basePaths.get(i), axisPaint);
                cacheCanvas.drawPath(paths.get(i), linePaints.get(i));
            }
            invalidate();
        } else {
            final float[] startLengths = new float[series.length];
            final float[] endLengths = new float[series.length];
            measures.clear();
            // The lengths of the current colored paths are where the animation starts.
            for (int i = 0; i < startLengths.length; i++) {
                PathMeasure measure = new PathMeasure();
                measure.setPath(paths.get(i), false);
                startLengths[i] = measure.getLength();
                measures.add(measure);
            }
            paths = buildPaths(0, clickedIndex);
            // Once the new end length is measured, each measure moves to the base path so every
            // frame cuts its segment from the full line.
            for (int i = 0; i < endLengths.length; i++) {
                measures.get(i).setPath(paths.get(i), false);
                endLengths[i] = measures.get(i).getLength();
                measures.get(i).setPath(basePaths.get(i), false);
            }
            // A move still running stops, so only the new one rewrites the paths and the cache.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame rebuilds the prefix from 0 to a length between start and end:
                    // start 300, end 500 and an interpolated 0.5 cut to 400, so the line can
                    // shrink as well as grow.
                    for (int i = 0; i < paths.size(); i++) {
                        paths.get(i).reset();
                        PathMeasure measure = measures.get(i);
                        measure.getSegment(0, startLengths[i] + (endLengths[i] - startLengths[i]) *
                                (float) (animation.getAnimatedValue()), paths.get(i), true);
                    }
                    // The ring follows the end of the cut segment, read at the same length on the
                    // base path.
                    float[] pos = new float[2], tan = new float[2];
                    for (int i = 0; i < paths.size(); i++) {
                        PathMeasure measure = measures.get(i);
                        measure.getPosTan(startLengths[i] + (endLengths[i] - startLengths[i]) *
                                (float) (animation.getAnimatedValue()), pos, tan);
                        paths.get(i).addCircle(
                                pos[0],
                                pos[1],
                                pointRadius, Path.Direction.CCW);
                        paths.get(i).addCircle(
                                pos[0],
                                pos[1],
                                pointRadius - strokeWidth, Path.Direction.CCW);
                    }
                    cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    for (int i = 0; i < paths.size(); i++) {
                        cacheCanvas.drawPath(basePaths.get(i), axisPaint);
                        cacheCanvas.drawPath(paths.get(i), linePaints.get(i));
                    }
                    postInvalidateOnAnimation();
                }
            });
            animator.start();
        }
        // Set after the branch, so the same-index test above compared against the previous
        // selection.
        selectedIndex = clickedIndex;

        if (dataClickListener != null)
            dataClickListener.onDataClick(clickedIndex);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches the tracker and the gesture detector first, so taps and fling speed
        // are seen whatever the switch does.
        velocityTracker.addMovement(ev);
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down stops a running fling so the finger takes over from the current offset.
                lastX = ev.getX();
                downX = ev.getX();
                scroller.abortAnimation();  //中断滑动
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset follows the finger one for one; limits are applied only in onDraw, so
                // it can pass 0 or minOffset here, and that is what pulls the glows.
                offsetX += ev.getX() - lastX;
                if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                    if (offsetX > 0) {
                        Log.i("dtw", "pullx:" + (ev.getX() - lastX) / plotRect.width());
                        // The left glow is rotated 270 degrees, so the touch position along it is
                        // measured from the bottom. Each move pulls by its own step.
                        EdgeEffectCompat.onPull(leftEdge, (ev.getX() - lastX) / plotRect.width(), 1 - (ev.getY() - plotRect.top) / plotRect.height());
                    } else if (offsetX < minOffset) {
                        // The right glow is turned 90 degrees, so the position along it is
                        // measured from the top and the pull uses the leftward distance.
                        EdgeEffectCompat.onPull(rightEdge, (lastX - ev.getX()) / plotRect.width(), (ev.getY() - plotRect.top) / plotRect.height());
                    }
                }
                invalidate();
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                //判断是否在滑动范围内
                if (offsetX < 0 && offsetX > minOffset) {
                    // Speed in pixels per second, capped at the system's maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initVelocity = (int) velocityTracker.getXVelocity();
                    // The fling starts at the finger's x with no horizontal bounds; computeScroll
                    // turns its x steps into offset changes, starting from lastX, which still
                    // holds this x.
                    scroller.fling((int) ev.getX(), (int) ev.getY(), initVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }
                Log.i("dtw", "offsetX:" + offsetX);
                // Clearing after each gesture keeps this gesture's speed out of the next one.
                velocityTracker.clear();
                leftEdge.onRelease();
                rightEdge.onRelease();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * While the fling runs, each frame adds the scroller's x change to offsetX. Crossing either
     * end hands the remaining speed to that edge's glow and stops the fling, but only when that
     * glow is idle; otherwise the fling goes on and onDraw clamps the offset.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            offsetX += scroller.getCurrX() - lastX;
            if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                if (offsetX > 0 && (leftEdge != null) && (leftEdge.isFinished())) {
                    leftEdge.onAbsorb((int) scroller.getCurrVelocity());
                    scroller.abortAnimation();
                } else if (offsetX < minOffset && (rightEdge != null) && (rightEdge.isFinished())) {
                    rightEdge.onAbsorb((int) scroller.getCurrVelocity());
                    scroller.abortAnimation();
                }
            }
            postInvalidateOnAnimation(); //一定要刷新
            lastX = scroller.getCurrX();
        }
    }

    /**
     * Labels run down from maxTemperature in steps of the range over labelCount - 1 by integer
     * division, at least 1: range 20 to 30 with 5 labels gives step 2 and labels 30, 28 down to
     * 20. Each baseline sits yStep per degree below showTop, lowered by the ascent so the text's
     * top lands on its row.
     */
    private void drawYLabels(Canvas canvas, float startX, float showTop, float showBottom) {
        // A height of 200 with an ascent of -12 and a range of 10 gives 18.8 px per degree.
        float yStep = (showBottom - showTop + textPaint.ascent()) / (maxTemperature - minTemperature);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = maxTemperature; i >= minTemperature; i -= (maxTemperature - minTemperature) / (labelCount - 1) > 0 ?
                (maxTemperature - minTemperature) / (labelCount - 1) : 1) {   //如果步长为0则为1开始计数
            canvas.drawText(i + "", startX - textPadding, (maxTemperature - i) * yStep + showTop - textPaint.ascent(), textPaint);
        }
    }

    /**
     * A vertical line on the label column's right edge, the Y labels, then a horizontal line along
     * the top of the X-label band.
     */
    private void drawAxes(Canvas canvas) {
        canvas.drawLine(yLabelRect.right, yLabelRect.top, yLabelRect.right, yLabelRect.bottom, linePaint);
        drawYLabels(canvas, yLabelRect.right, yLabelRect.top, yLabelRect.bottom);
        canvas.drawLine(chartRect.left, chartRect.top, chartRect.right, chartRect.top, linePaint);
    }

    /**
     * Draws only the visible window's labels plus one: offset -250 with spacing 100 starts the
     * loop at index 2. The first label is left-aligned and the last right-aligned so neither hangs
     * past the chart ends; the canvas is already shifted by offsetX.
     */
    private void drawXLabels(Canvas canvas) {
        for (int i = Math.abs((int) (offsetX / pointSpacing)); i <= Math.abs((int) (offsetX / pointSpacing)) + visibleCount; i++) { //绘制文字
            if (series != null && series.length > 0 && series[0].size() > 0 && i < series[0].size()) {
                if (i == 0)
                    textPaint.setTextAlign(Paint.Align.LEFT);
                else if (i == series[0].size() - 1)
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                else
                    textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(series[0].get(i).getLabel(), chartRect.left + i * pointSpacing, chartRect.top - textPaint.ascent() + textPadding, textPaint);
            }
        }
    }

    /**
     * Source and destination are the same slice from -offsetX to -offsetX plus the plot width, and
     * the caller's shift by offsetX plus plotRect.left puts it at the plot's left edge; offset
     * -100 with width 300 copies bitmap x 100 to 400.
     */
    private void drawCache(Canvas canvas) {
        if (cacheBitmap != null) {
            srcRect.set((int) (-offsetX), 0, (int) (plotRect.width() - offsetX), (int) (plotRect.height()));
            dstRect.set((int) (-offsetX), 0, (int) (plotRect.width() - offsetX), (int) (plotRect.height()));
            canvas.drawBitmap(cacheBitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {   //offset 为 0 最大 offset为最小，负数，越小到左边越多
        super.onDraw(canvas);
        // The axes are drawn outside any clip or shift, since they do not scroll.
        drawAxes(canvas);
        //keep the offset within its bounds
        if (offsetX > 0)
            offsetX = 0;
        else if (offsetX <= minOffset) {
            // Clamping only at draw time lets touch moves run past either end, which is what pulls
            // the glows.
            offsetX = minOffset;
        }
        //draw plot
        canvas.save();
        // The clip keeps the wider bitmap off the label column.
        canvas.clipRect(plotRect);
        canvas.translate(offsetX + plotRect.left, 0);
        drawCache(canvas);
        canvas.restore();
        //draw X labels
        canvas.save();
        canvas.clipRect(chartRect);
        // Only offsetX is added because drawXLabels adds chartRect.left itself.
        canvas.translate(offsetX, 0);
        drawXLabels(canvas);
        canvas.restore();
        //draw edge effect
        if (!leftEdge.isFinished()) {
            canvas.save();
            // Moved to the plot's bottom-left and turned 270 degrees, the glow runs up the left
            // edge and spreads rightward; the right one runs down from the top-right and spreads
            // leftward.
            canvas.translate(plotRect.left, plotRect.bottom);
            canvas.rotate(270);
            // draw returns true while the glow still needs frames.
            if (leftEdge.draw(canvas)) postInvalidateOnAnimation();
            canvas.restore();
        }
        if (!rightEdge.isFinished()) {
            canvas.save();
            canvas.translate(plotRect.right, plotRect.top);
            canvas.rotate(90);
            if (rightEdge.draw(canvas)) postInvalidateOnAnimation();
            canvas.restore();
        }
    }

    /**
     * An empty first series leaves the current data. The rest is posted to the view's message
     * queue; on a reload paths is already filled, and since prepareData has just selected the last
     * point, the same-index branch redraws at once.
     */
    public void setData(List<? extends DataPoint>... ds) {
        if (ds[0].size() < 1) return;
        this.series = (List<DataPoint>[]) ds;
        post(new Runnable() {
            @Override
            public void run() {
                prepareData();
                initGradientPaints();
                if (paths != null && paths.size() > 0)
                    setClickedData(selectedIndex);
                else
                    startIntroAnimation();
            }
        });
    }

    /**
     * Math.round(x - 0.5) is the floor of x and Math.round(x + 0.5) one above the floor, so 21.3
     * and 34.7 give 21 to 35. Equal values still leave a range of 1, so the divisions by the range
     * stay nonzero.
     */
    private void updateRange(List<DataPoint> dataPoints) {
        List<DataPoint> temp = new ArrayList<>();
        temp.addAll(dataPoints);
        Collections.sort(temp);
        minTemperature = Math.round(temp.get(0).getValue() - 0.5f);
        maxTemperature = Math.round(temp.get(temp.size() - 1).getValue() + 0.5f);
    }

    /**
     * The range covers all series together, so the lines share one scale. Plot width 300, 20
     * points and 10 visible give spacing 33.3 and minOffset -333, so the cache is 633 px wide and
     * the view opens on the newest points. With one point the spacing is Float.MAX_VALUE,
     * minOffset is 0 and the point sits at x 0.
     */
    private void prepareData() {
        List<DataPoint> temp = new ArrayList<>();
        for (List<DataPoint> aSeries : series)
            temp.addAll(aSeries);
        updateRange(temp);
        // Each data set gets the layout's count, or fewer when it has fewer points.
        visibleCount = Math.min(series[0].size(), maxVisibleCount);
        if (visibleCount < 2)
            pointSpacing = Float.MAX_VALUE;
        else
            pointSpacing = plotRect.width() / (visibleCount - 1);
        minOffset = -pointSpacing * (series[0].size() - visibleCount);
        offsetX = minOffset;
        selectedIndex = series[0].size() - 1;
        Log.i("dtw", "mfx:" + minOffset);
        cacheBitmap = Bitmap.createBitmap((int) (plotRect.width() - minOffset), (int) plotRect.height(), Bitmap.Config.ARGB_8888);
        Log.i("dtw", "size:" + cacheBitmap.getWidth() + " " + cacheBitmap.getHeight());
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * Each series gets a path in cache coordinates: x is index times pointSpacing, y is (1 -
     * (value - min) / (max - min)) times plot height, so range 20 to 30 with height 200 puts 25 at
     * y 100. Each step is a cubic with both control points at the midpoint x, at the previous and
     * current heights, giving flat tangents at each point; positions are stored for the ring.
     */
    private List<Path> buildPaths(int from, int to) {
        List<Path> paths = new ArrayList<>();
        for (List<DataPoint> aSeries : series) {
            Path path = new Path();
            path.moveTo(pointSpacing * from, ((1 - (float) (aSeries.get(from).getValue() - minTemperature) /
                    (float) (maxTemperature - minTemperature)) *
                    (float) (plotRect.height())) - plotRect.top);
            aSeries.get(from).setPosition(
                    new PointF(pointSpacing * from, ((1 - (float) (aSeries.get(from).getValue() - minTemperature) /
                            (float) (maxTemperature - minTemperature)) *
                            (float) (plotRect.height())) - plotRect.top));
            for (int i = from + 1; i <= to; i++) {
                path.cubicTo((i * pointSpacing + (i - 1) * pointSpacing) / 2,
                        ((1 - (float) (aSeries.get(i - 1).getValue() - minTemperature) /
                                (float) (maxTemperature - minTemperature)) * (float) (plotRect.height())) - plotRect.top,
                        (i * pointSpacing + (i - 1) * pointSpacing) / 2,
                        ((1 - (float) (aSeries.get(i).getValue() - minTemperature) /
                                (float) (maxTemperature - minTemperature)) * (float) (plotRect.height())) - plotRect.top,
                        i * pointSpacing,
                        ((1 - (float) (aSeries.get(i).getValue() - minTemperature) /
                                (float) (maxTemperature - minTemperature)) * (float) (plotRect.height())) - plotRect.top);
                aSeries.get(i).setPosition(
                        new PointF(pointSpacing * i, ((1 - (float) (aSeries.get(i).getValue() - minTemperature) /
                                (float) (maxTemperature - minTemperature)) *
                                (float) (plotRect.height())) - plotRect.top));
            }
            paths.add(path);
            Log.i("dtw", "pathadd");
        }
        return paths;
    }

    /**
     * One color array per series, spread evenly top to bottom by the gradient; there must be one
     * per series before setData's posted work runs.
     */
    public void setLineColor(int[]... colors) {
        lineColors = colors;
    }

    /**
     * The gradient spans the plot height, so a line's color follows its height, not its place
     * along the path.
     */
    private void initGradientPaints() {
        for (int i = 0; i < lineColors.length; i++) {
            LinearGradient linearGradient = new LinearGradient(
                    plotRect.left,
                    plotRect.top,
                    plotRect.left,
                    plotRect.bottom,
                    lineColors[i],
                    null,
                    Shader.TileMode.CLAMP);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(linearGradient);
            linePaints.add(paint);
        }
    }

    /**
     * Sweeps from the first point to the last over 100 ms per point while offsetX scrolls from 0
     * to minOffset. The cache is not cleared between frames, so each frame's segment adds to what
     * is drawn. It starts at the share of length matching the scroll over the whole cache width:
     * minOffset -333, width 300 and progress 0.5 draw about 26% to 50%.
     */
    private void startIntroAnimation() {
        offsetX = 0;
        basePaths = buildPaths(0, series[0].size() - 1);
        final float[] lengths = new float[basePaths.size()];
        for (int i = 0; i < basePaths.size(); i++) {
            // paths gains one empty path per series here, which later setData calls check to skip
            // the intro.
            paths.add(new Path());
            PathMeasure measure = new PathMeasure(basePaths.get(i), false);
            measures.add(measure);
            lengths[i] = measure.getLength();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(series[0].size() * 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = minOffset * (float) animation.getAnimatedValue();
                for (int i = 0; i < basePaths.size(); i++) {
                    paths.get(i).reset();
                    PathMeasure measure = measures.get(i);
                    measure.getSegment(-offsetX * lengths[i] / (-minOffset + plotRect.width()),
                            (float) (animation.getAnimatedValue()) * (lengths[i]),
                            paths.get(i), true);
                    cacheCanvas.drawPath(paths.get(i), linePaints.get(i));
                }
                postInvalidateOnAnimation();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The unchanged index takes the same-index branch, which clears the cache and
                // redraws the gray lines, the colored ones and the ring at the last point.
                setClickedData(selectedIndex);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Subclasses supply the value and X label; ordering by value lets updateRange sort a copy to
     * find the extremes, and buildPaths stores each point's drawn position.
     */
    public static abstract class DataPoint implements Comparable {
        private PointF pointF;

        public abstract float getValue();

        public abstract String getLabel();

        /**
         * Returns 0 for equal values, 1 when this one is greater, -1 otherwise.
         */
        public int compareValue(DataPoint entity) {
            return this.getValue() == entity.getValue() ? 0 : this.getValue() > entity.getValue() ? 1 : -1;
        }

        @Override
        public int compareTo(Object o) {
            return this.compareValue((DataPoint) o);
        }

        private void setPosition(PointF pointF) {
            this.pointF = pointF;
        }

        private PointF getPosition() {
            return pointF;
        }
    }

    /**
     * Receives the selected point's index after each selection.
     */
    public interface OnDataClickListener {
        void onDataClick(int index);
    }
}
