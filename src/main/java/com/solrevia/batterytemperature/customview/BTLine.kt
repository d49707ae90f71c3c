/*
 * Draws one or more data series as smooth, horizontally scrollable curves over a row of time
 * labels, and animates an end dot along them to whichever point is selected. setLineColor must run
 * before setData, which checks the data against the colors, allocates per-series state, marks the
 * whole curves for rebuilding and starts a move to the last point. Layout in onSizeChanged
 * supplies the chart area, gradients and spacing. Every draw goes through updatePaths, which turns
 * the selection change and the animator's progress into a partial curve and an end position per
 * series, then draws labels, lines, end dots and ticks at the extremes in scrolled coordinates.
 * When a move finishes uncancelled, the listener gets the end points in view coordinates and the
 * end dots fade back in.
 */
package com.solrevia.batterytemperature.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EdgeEffect
import android.widget.OverScroller
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.widget.EdgeEffectCompat
import com.solrevia.batterytemperature.R
import com.solrevia.batterytemperature.util.DisplayUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.tan

/**
 * Touch is handled only through gestureDetector in onTouchEvent: taps select points, and drags or
 * flings move scrollOffset, a shift from 0 down to -maxScroll applied to the canvas before
 * drawing.
 */
@SuppressLint("ClickableViewAccessibility")
class BTLine(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    /**
     * unChoosedPaths holds each series' whole curve and is the source every partial curve is cut
     * from. choosedPaths holds the part up to the animated end, and also serves as scratch while
     * the start and end lengths are measured.
     */
    private lateinit var unChoosedPaths: Array<Path>
    private lateinit var choosedPaths: Array<Path>
    /**
     * Indexed like the path arrays. pathMeasureUnChoose gives lengths and positions along the
     * whole curve, while pathMeasure only gives the lengths of the prefix curves.
     */
    private lateinit var pathMeasureUnChoose: Array<PathMeasure>
    private lateinit var pathMeasure: Array<PathMeasure>

    /**
     * Fraction of the current move, 0 to 1, written by valueAnimator.
     */
    private var progress = 0f
    /**
     * End point of each series' partial curve, with x in scrolled content coordinates and y in
     * view pixels; null until setData receives points.
     */
    private var positions: Array<FloatArray>? = null

    private var leftEdgeEffect: EdgeEffect? = null
    private var rightEdgeEffect: EdgeEffect? = null

    private var onDataClickListener: OnDataClickListener? = null

    /**
     * Called once per completed move. points are in view coordinates with the scroll added back,
     * colors are the end-dot colors, delay is derived from the move's duration, and forward tells
     * whether the index increased.
     */
    interface OnDataClickListener {
        fun onDataClick(index: Int, points: Array<FloatArray>, colors: IntArray, delay: Int, forward: Boolean)
    }

    /**
     * Lists can't be null, length of btDataLists.size must equal btLineColors.length,
     * and all btLineColors[i] must have the same length
     */
    private var lineColors: Array<out IntArray>? = null
    /**
     * One end-dot color per series, blended by height between the first two colors of that series.
     */
    private lateinit var lineEndColors: IntArray

    /**
     * Input param, can't be null. Lists must have the same length.
     */
    private lateinit var btDataLists: Array<List<ChartPoint>>
    /**
     * Extremes of all series by ChartPoint's own ordering; the ticks are drawn at them.
     */
    private var lastPoint: ChartPoint? = null
    private var firstPoint: ChartPoint? = null
    /** The lowest and the highest point of the data. */
    val minTempData get() = firstPoint!!
    val maxTempData get() = lastPoint!!

    /**
     * Bottom band for the time labels, with the chart area filling the rest above it; both stay
     * null until the view has a nonzero size.
     */
    private var xLabelRect: RectF? = null
    private var chartRect: RectF? = null

    private lateinit var linePaints: List<Paint>
    private lateinit var lineEndPaints: List<Paint>

    private var textColor = 0   //text color of x label
    private val xTextPaint: Paint by lazy {
        Paint(ANTI_ALIAS_FLAG)
    }
    private val defaultLineColor = Color.LTGRAY
    private val defaultLinePaint: Paint by lazy {
        Paint(ANTI_ALIAS_FLAG)
    }
    /**
     * Color of the label at selectedIndex.
     */
    private val textSelectedColor: Int by lazy {
        ContextCompat.getColor(context, android.R.color.holo_orange_dark)
    }

    /**
     * Converted from dp once, when the view is built.
     */
    private val textSize = DisplayUtil.dpToPx(12f).toFloat()
    private val strokeWidth = DisplayUtil.dpToPx(2f).toFloat()
    private val dotRadius = DisplayUtil.dpToPx(3f).toFloat()

    private val scroller: OverScroller by lazy {
        OverScroller(context)
    }
    /**
     * 0 shows the first point at the left edge and -maxScroll shows the last screenful; maxScroll
     * is 0 when all points fit.
     */
    private var scrollOffset = 0f
    private var maxScroll = 0f

    private var pointSpacing = 0f
    /**
     * At most seven points share the width; fewer points are stretched to fill it.
     */
    private val maxVisibleCount = 7
    private var visibleCount = maxVisibleCount

    /**
     * -1 means nothing selected. previousIndex lags selectedIndex until the next updatePaths, so
     * the pair spans the move being measured.
     */
    private var selectedIndex = -1
    private var previousIndex = -1

    /**
     * Arc lengths along the whole curve where the current move starts and ends, per series.
     */
    private lateinit var startLength: FloatArray
    private lateinit var endLength: FloatArray
    /**
     * -1 before any data; after setData, the common length of the series.
     */
    private var pointCount = -1
    /**
     * Set by setData so the next draw rebuilds the whole curves.
     */
    private var needsReset = false

    /**
     * True while the first animation runs toward the last point: the growing partial curve is
     * shown and scrolling follows it. Any later move to another index clears it, and from then on
     * the whole curves are drawn.
     */
    private var animating = true
    /**
     * Progress already applied to the paths; updatePaths skips the cutting when it is unchanged.
     */
    private var lastProgress = -1f
    /**
     * Alpha of the end dots: 1 while a move runs, then fading in from 0 after it reports.
     */
    private var endAlpha = 1f
    private var forward = true

    /**
     * Drives each move between points. Its duration is set per move in selectIndex, and each frame
     * only stores progress and redraws; the path work happens in onDraw.
     */
    private val valueAnimator: ValueAnimator by lazy {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            // A move cut short by a newer selection reports nothing; the newer one reports.
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // ValueAnimator.cancel() calls onAnimationEnd right after onAnimationCancel, so
                // the flag is consumed and cleared here, ready for the next run.
                if (cancelled) {
                    cancelled = false
                    return
                }
                // positions is null before data and chartRect before layout; without both, or
                // without a listener, nothing is reported and the dots do not fade.
                positions?.let { pos ->
                    if (chartRect != null && onDataClickListener != null) {
                        val points = Array(btDataLists.size) { FloatArray(2) }
                        for (i in pos.indices) {
                            // Recomputed from the final positions so the listener gets the colors
                            // of the settled dots. A y of 150 in a 300-pixel chart gives the
                            // halfway blend of the first two colors.
                            lineEndColors[i] = ArgbEvaluator().evaluate(
                                pos[i][1] / chartRect!!.height(),
                                lineColors?.get(i)?.get(0) ?: 0, lineColors?.get(i)?.get(1) ?: 0
                            ) as Int
                            for (j in 0..1) {
                                points[i][j] = positions!![i][j]
                            }
                            // Positions are in content coordinates, so adding the negative
                            // scrollOffset gives the screen x: a point at 700 with offset -500
                            // reports 200.
                            points[i][0] += scrollOffset
                        }
                        // A move of 7 steps lasts 200 + 700 = 900 ms, so the delay passed is (2500
                        // - 900) / 5 = 320.
                        onDataClickListener?.onDataClick(
                            selectedIndex, points, lineEndColors,
                            (2500 - valueAnimator.duration.toInt()) / 5, forward
                        )
                        // Restarting from 0 makes the dots vanish and fade back in over two
                        // seconds.
                        endPointAnimator.start()
                    }
                }
            }
        })
        return@lazy valueAnimator
    }
    /**
     * Receives the tangent from getPosTan; only the position is used.
     */
    private val tmpPosTan = FloatArray(2)

    /**
     * Fades the end dots in after a move reports; selectIndex cancels it and sets full alpha
     * again.
     */
    private val endPointAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = AccelerateInterpolator()
            duration = 2000L

            addUpdateListener {
                endAlpha = it.animatedValue as Float
                invalidate()
            }
        }
    }

    /**
     * Reads the theme's secondary text color for the labels, falling back to white; setTextColor
     * can replace it later.
     */
    private fun initTextColor() {
        val typedArray =
            context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
        textColor = typedArray.getColor(0, Color.WHITE)
        typedArray.recycle()
    }

    /**
     * Needs both data and layout, so it is called from setData and from onSizeChanged, and
     * whichever comes last does the work.
     */
    private fun updateSpacing() {
        if (pointCount > 0 && chartRect != null) {
            visibleCount = Math.min(pointCount, maxVisibleCount)
            // A single visible point gets twice the width as spacing, so any neighbour lies off
            // screen. With width 700 and 7 visible, spacing is 700 / 6 ≈ 116.7; with 20 points,
            // maxScroll = 116.7 × 13 ≈ 1516.7.
            pointSpacing = if (visibleCount == 1) chartRect!!.width() * 2 else chartRect!!.width() / (visibleCount - 1)
            maxScroll = pointSpacing * (pointCount - visibleCount)
        }
    }

    /**
     * Gives each series a vertical gradient from chart top to bottom with its colors spread
     * evenly, plus the stroke style. Before layout it does nothing, so paints made in setLineColor
     * stay unstyled until onSizeChanged calls it again.
     */
    private fun updateGradients() {
        if (chartRect == null) return
        lineColors?.let { colorList ->
            for (i in colorList.indices) {
                val gradient = LinearGradient(
                    chartRect!!.left, chartRect!!.top,
                    chartRect!!.left, chartRect!!.bottom,
                    colorList[i], null,
                    Shader.TileMode.CLAMP
                )
                linePaints[i].run {
                    strokeWidth = this@BTLine.strokeWidth
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    shader = gradient
                }
            }
        }
    }

    /**
     * Must be called before setData, which rejects data whose series count differs from the number
     * of color arrays. Each array needs at least two colors, since the end dots blend entries 0
     * and 1.
     */
    fun setLineColor(vararg btLineColors: IntArray) {
        linePaints = List(btLineColors.size) { Paint(ANTI_ALIAS_FLAG) }
        lineEndPaints = List(btLineColors.size) { Paint(ANTI_ALIAS_FLAG) }

        // The reduce keeps the size while it repeats and becomes -1 at the first mismatch: sizes
        // 2, 2, 3 give 2, then -1.
        if (btLineColors.map { it.size }.reduce { a, b -> if (a == b) a else -1 } == -1) {
            throw IllegalArgumentException("All of the btLineColors[].length must be equal")
        }
        lineColors = btLineColors
        updateGradients()
    }

    /**
     * Validates one list per series against the colors, hands the global extremes to ChartPoint
     * and starts the growth animation to the last point; the curves themselves are built on the
     * next draw.
     */
    fun setData(btDataLists: Array<List<ChartPoint>>) {
        val mPointCount = btDataLists.minOf { it.size }
        pointCount = mPointCount
        this.btDataLists = btDataLists
        if (lineColors == null || lineColors!!.size != btDataLists.size) {
            throw IllegalArgumentException("btDataLists.length dose not match btLineColors.length")
        }
        // Returns before the per-line arrays are allocated. A spacing of 0 keeps onDraw from
        // drawing the empty lists, and a move still running reports nothing of the old data.
        if (btDataLists.isEmpty() || btDataLists[0].isEmpty()) {
            pointSpacing = 0f
            valueAnimator.cancel()
            return
        }

        for (btDataList in btDataLists) {
            if (pointCount == -1) {
                pointCount = btDataList.size
            } else if (btDataList.size != pointCount) {
                throw IllegalArgumentException("All of the BTDataList's size must be equal")
            }
        }

        // Remove extra items from lists
        for (i in btDataLists.indices) {
            if (btDataLists[i].size > pointCount) {
                btDataLists[i] = btDataLists[i].subList(0, pointCount)
            }
        }

        startLength = FloatArray(btDataLists.size)
        endLength = FloatArray(btDataLists.size)
        positions = Array(btDataLists.size) { FloatArray(2) }
        lineEndColors = IntArray(btDataLists.size)
        choosedPaths = Array(btDataLists.size) { Path() }
        unChoosedPaths = Array(btDataLists.size) { Path() }
        pathMeasure = Array(btDataLists.size) { PathMeasure() }
        pathMeasureUnChoose = Array(btDataLists.size) { PathMeasure() }

        val arrayList = arrayListOf<ChartPoint>()
        for (btDataList in btDataLists) {
            arrayList.addAll(btDataList)
        }
        // Sorting all points together by ChartPoint's ordering puts the lowest first and the
        // highest last.
        arrayList.sort()

        firstPoint = arrayList[0]
        lastPoint = arrayList[arrayList.size - 1]
        // Handed to ChartPoint before any curve is built; building happens only later, in onDraw.
        ChartPoint.setMinValue(firstPoint!!.getValue())
        ChartPoint.setMaxValue(lastPoint!!.getValue())

        // With animating on, the first move draws the growing curve and scrolls along with it.
        animating = true
        needsReset = true
        updateSpacing()
        // New data grows from its start, as the first data did, even onto the same last index,
        // and its first frame draws it whatever progress the last animation left.
        selectedIndex = -1
        previousIndex = -1
        lastProgress = -1f
        selectIndex(pointCount - 1)
    }

    /**
     * Applies at once to every label except the selected one.
     */
    fun setTextColor(@ColorInt color: Int) {
        textColor = color
        invalidate()
    }

    fun setOnDataClickListener(onDataClickListener: OnDataClickListener) {
        this.onDataClickListener = onDataClickListener
    }

    lateinit var gestureDetector: GestureDetector

    init {
        initTextColor()

        // Fed every touch by onTouchEvent.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // A touch stops a running fling; returning true lets the detector receive the rest
                // of the gesture.
                scroller.forceFinished(true)
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Starts at the current offset and is limited to the scroll range, -maxScroll to
                // 0.
                scroller.fling(scrollOffset.toInt(), 0, velocityX.toInt(), 0, (-maxScroll).toInt(), 0, 0, 0)
                invalidate()
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // distanceX is positive when the finger moves left, which makes the offset more
                // negative and shows later points.
                scrollOffset -= distanceX
                // Past either end, the pull goes to that edge's glow as a share of the chart
                // width; the vertical position is mirrored for the left glow because it is drawn
                // rotated the other way.
                if (overScrollMode != OVER_SCROLL_NEVER) {
                    if (scrollOffset > 0) {
                        EdgeEffectCompat.onPull(leftEdgeEffect!!, -distanceX / chartRect!!.width(), 1 - (e2.y - chartRect!!.top) / chartRect!!.height())
                    } else if (scrollOffset < -maxScroll) {
                        EdgeEffectCompat.onPull(rightEdgeEffect!!, distanceX / chartRect!!.width(), (e2.y - chartRect!!.top) / chartRect!!.height())
                    }
                }

                // Clamped after the pull, so the content never leaves the 0 to -maxScroll range.
                if (scrollOffset > 0) {
                    scrollOffset = 0f
                }

                if (-scrollOffset > maxScroll) {
                    scrollOffset = -maxScroll
                }
                invalidate()
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                playSoundEffect(SoundEffectConstants.CLICK)
                // Converts the tap to content x and rounds to the nearest point: with spacing
                // 116.7 and offset -300, a tap at 100 gives 400 / 116.7 ≈ 3.4, so index 3.
                val x = e.x - scrollOffset
                val index = Math.round(x / pointSpacing)
                selectIndex(index)
                return true
            }
        })
    }

    /**
     * Starts a move from the current selection to newIndex, ignoring indices at or past pointCount
     * and repeats of the current one. The duration grows with the distance from previousIndex, the
     * last index drawn: from -1 to 6 it is 200 + 7 × 100 = 900 ms.
     */
    fun selectIndex(newIndex: Int) {
        if (selectedIndex != newIndex && newIndex < pointCount) {
            val newSelectedIndex = newIndex
            forward = newSelectedIndex > selectedIndex
            // Any fade is stopped, and the dots are shown fully while they travel.
            endPointAnimator.cancel()
            endAlpha = 1f
            selectedIndex = newSelectedIndex
            // Cancelling first makes the interrupted move report nothing, and start() replays
            // progress from 0.
            valueAnimator.cancel()
            valueAnimator.duration = (200 + abs(selectedIndex - previousIndex) * 100).toLong()
            valueAnimator.start()
        }
    }

    /**
     * Copies the fling position into scrollOffset each frame. When the scroller ends beyond a
     * limit and no glow is showing, its velocity goes to the glow on that side.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currX.toFloat()
            invalidate()
        }

        if (scroller.isOverScrolled) {
            if (rightEdgeEffect!!.isFinished && leftEdgeEffect!!.isFinished) {
                val velocity = scroller.currVelocity.toInt()
                if (scroller.finalX < 0) {
                    rightEdgeEffect!!.onAbsorb(velocity)
                } else {
                    leftEdgeEffect!!.onAbsorb(velocity)
                }
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before layout, or while spacing is 0, which covers empty data and data
        // set before layout.
        if (chartRect == null || pointSpacing == 0f) return

        // Must run before drawing, because it produces the paths and end positions used below.
        updatePaths()

        canvas.run {
            save()
            // Everything up to restore is in content coordinates; the glows are drawn afterwards
            // so they stay fixed to the view edges.
            canvas.translate(scrollOffset, 0f)
            drawXLabels(canvas)
            drawLines(canvas)
            drawLineEnds(canvas)
            // Up tick at the highest point and down tick at the lowest.
            drawTicks(canvas, lastPoint, DisplayUtil.dpToPx(1.5f), true)
            drawTicks(canvas, firstPoint, DisplayUtil.dpToPx(1.5f), false)
            restore()
        }
        drawEdgeEffects(canvas)
    }

    /**
     * Works in three stages. It rebuilds the whole curves when the data changed, and measures the
     * arc lengths at the old and new indices when the selection changed. Then, if progress moved,
     * it cuts each series' curve up to the interpolated length and reads its end position.
     */
    private fun updatePaths() {
        if (pointCount <= 0) return

        if (needsReset) {
            needsReset = false

            buildPaths(0, pointCount - 1, unChoosedPaths)
            for (i in btDataLists.indices) {
                pathMeasureUnChoose[i].setPath(unChoosedPaths[i], false)
            }
        }

        if (selectedIndex != previousIndex) {
            // The curve up to the lower index gives where the move starts going forward, or where
            // it ends going back. With previousIndex -1 the path is only a moveTo, of length 0.
            buildPaths(0, Math.min(selectedIndex, previousIndex), choosedPaths)
            for (i in btDataLists.indices) {
                pathMeasure[i].setPath(choosedPaths[i], false)
                if (selectedIndex > previousIndex) {
                    startLength[i] = pathMeasure[i].length
                } else {
                    endLength[i] = pathMeasure[i].length
                }
            }

            // The curve up to the higher index gives the other end of the move.
            buildPaths(0, Math.max(selectedIndex, previousIndex), choosedPaths)
            for (i in btDataLists.indices) {
                pathMeasure[i].setPath(choosedPaths[i], false)
                if (selectedIndex < previousIndex) {
                    startLength[i] = pathMeasure[i].length
                } else {
                    endLength[i] = pathMeasure[i].length
                }
            }

            // Marks the move as measured, so its later frames only redo the cut.
            previousIndex = selectedIndex
        }


        if (progress != lastProgress) {
            lastProgress = progress
            for (i in btDataLists.indices) {
                // Both lengths are 0 for a move between index -1 and 0, or with a single point;
                // there is no curve to cut, so the end sits on the first point.
                if ((startLength[i] == 0f) && (endLength[i] == 0f)) {
                    positions!![i][0] = 0f
                    positions!![i][1] = btDataLists[i][0].getPositionY()
                    continue
                }

                choosedPaths[i].reset()

                // With lengths 300 and 700 and progress 0.5, the cut ends at 500; the segment
                // starts with a moveTo so it forms its own path.
                pathMeasureUnChoose[i].getSegment(
                    0f, startLength[i] + (endLength[i] - startLength[i]) * progress,
                    choosedPaths[i], true
                )

                pathMeasureUnChoose[i].getPosTan(
                    startLength[i] + (endLength[i] - startLength[i]) * progress,
                    positions!![i],
                    tmpPosTan
                )
            }

            // moving the line if points beyond left side of screen
            if (animating && selectedIndex == pointCount - 1) {
                // Pans with the growth: at progress 0.5 and maxScroll 1516.7 the offset is -758.3.
                scrollOffset = -maxScroll * progress
            } else {
                animating = false
            }
        }
    }

    /**
     * Builds each series' curve through points start to end, at x = index × spacing. Both control
     * points of a segment sit halfway across, one at each end's height, which gives a flat tangent
     * at every point. An end below start leaves only the moveTo.
     */
    private fun buildPaths(start: Int, end: Int, paths: Array<Path>) {
        for (i in btDataLists.indices) {
            paths[i].reset()
            paths[i].moveTo(start * pointSpacing, btDataLists[i][start].getPositionY())

            for (index in start..end - 1) {
                paths[i].cubicTo(
                    pointSpacing / 2 + index * pointSpacing,
                    btDataLists[i][index].getPositionY(),
                    index * pointSpacing + pointSpacing / 2,
                    btDataLists[i][index + 1].getPositionY(),
                    pointSpacing + index * pointSpacing,
                    btDataLists[i][index + 1].getPositionY()
                )
            }
        }
    }

    /**
     * Lays out the label band and chart area and creates the glows, then redoes the gradients and
     * spacing that need the chart size; ChartPoint gets the chart height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are ignored, leaving chartRect null so onDraw draws nothing.
        if (w == 0 || h == 0) return

        xTextPaint.color = textColor
        xTextPaint.textSize = textSize
        defaultLinePaint.run {
            color = defaultLineColor
            style = Paint.Style.STROKE
            strokeWidth = this@BTLine.strokeWidth
        }

        // Two text lines tall at the bottom of the view; the chart area ends at its top.
        xLabelRect = RectF(
            0f, h - 2 * (xTextPaint.descent() - xTextPaint.ascent()),
            w.toFloat(), h.toFloat()
        )
        chartRect = RectF(
            0f, 0f,
            w.toFloat(), xLabelRect!!.top
        )

        // Sized height by width because they are drawn rotated a quarter turn.
        leftEdgeEffect = EdgeEffect(context)
        rightEdgeEffect = EdgeEffect(context)
        leftEdgeEffect!!.setSize(chartRect!!.height().toInt(), chartRect!!.width().toInt())
        rightEdgeEffect!!.setSize(chartRect!!.height().toInt(), chartRect!!.width().toInt())
        setEdgeEffectColor(leftEdgeEffect!!, ContextCompat.getColor(context, R.color.purple_500))
        setEdgeEffectColor(rightEdgeEffect!!, ContextCompat.getColor(context, R.color.purple_500))

        updateGradients()
        updateSpacing()
        ChartPoint.setViewHeight(chartRect!!.height())
    }

    private fun setEdgeEffectColor(edgeEffect: EdgeEffect, color: Int) {
        edgeEffect.color = color
    }

    /**
     * The left glow is turned 270° about the chart's bottom-left corner and the right one 90°
     * about its top-right, so each spreads inward from its edge. When draw returns true the glow
     * is still animating, so another frame is requested.
     */
    private fun drawEdgeEffects(canvas: Canvas) {
        if (!leftEdgeEffect!!.isFinished) {
            canvas.run {
                save()
                translate(chartRect!!.left, chartRect!!.bottom)
                rotate(270f)
                if (leftEdgeEffect!!.draw(canvas)) invalidate()
                restore()
            }
        }

        if (!rightEdgeEffect!!.isFinished) {
            canvas.run {
                save()
                translate(chartRect!!.right, chartRect!!.top)
                rotate(90f)
                if (rightEdgeEffect!!.draw(canvas)) invalidate()
                restore()
            }
        }
    }

    /**
     * Lifting the finger lets any pull glow recede; everything else is left to the detector.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            leftEdgeEffect?.onRelease()
            rightEdgeEffect?.onRelease()
        }
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Each dot's color blends the series' first two colors by its height. With two colors this
     * matches the stroke gradient at that point, since the chart starts at y 0.
     */
    private fun drawLineEnds(canvas: Canvas) {
        lineColors?.let { colorList ->
            for (i in btDataLists.indices) {
                lineEndColors[i] = ArgbEvaluator().evaluate(
                    positions!![i][1] / chartRect!!.height(),
                    colorList[i][0], colorList[i][1]
                ) as Int
                lineEndPaints[i].color = lineEndColors[i]
                // An endAlpha of 0.5 gives alpha 127.
                lineEndPaints[i].alpha = (endAlpha * 255).toInt()
                canvas.drawCircle(
                    positions!![i][0], positions!![i][1], DisplayUtil.dpToPx(4).toFloat(), lineEndPaints[i]
                )
            }
        }
    }

    /**
     * Draws an equilateral triangle centred on the point, apex up for toTop and down otherwise, on
     * the first series that contains the point and only if its x is on screen; skipped while the
     * first animation is still panning. With ticksSpace s, the apex is 2s from the point and the
     * base s on the other side, and tan(60°) × s ≈ 1.732 s is half the base.
     */
    private fun drawTicks(canvas: Canvas, selectedPoint: ChartPoint?, ticksSpace: Int, toTop: Boolean) {
        if (!animating || scrollOffset == -maxScroll) {
            val side = if (toTop) 1 else -1
            for (i in btDataLists.indices) {

                // Lists without the point are skipped, and the loop stops after the first list
                // that has it.
                if (!btDataLists[i].contains(selectedPoint)) continue
                val index = btDataLists[i].indexOf(selectedPoint)

                val x = (index * pointSpacing).toInt().toFloat()
                // x is on screen when it lies between -scrollOffset and -scrollOffset + width.
                if (-x <= scrollOffset && -x >= scrollOffset - chartRect!!.width()) {
                    canvas.drawLine(
                        x - (ticksSpace * tan(PI / 3).toFloat()),
                        selectedPoint!!.getPositionY() + side * ticksSpace,
                        x, selectedPoint.getPositionY() - 2 * side * ticksSpace,
                        linePaints[i]
                    )
                    canvas.drawLine(
                        x, selectedPoint.getPositionY() - 2 * side * ticksSpace,
                        x + (ticksSpace * tan(PI / 3).toFloat()),
                        selectedPoint.getPositionY() + side * ticksSpace,
                        linePaints[i]
                    )
                    canvas.drawLine(
                        x + (ticksSpace * tan(PI / 3).toFloat()),
                        selectedPoint.getPositionY() + side * ticksSpace,
                        x - (ticksSpace * tan(PI / 3).toFloat()),
                        selectedPoint.getPositionY() + side * ticksSpace,
                        linePaints[i]
                    )
                }
                break
            }
        }
    }

    /**
     * While the first animation runs, the growing partial curves are shown; after it, the whole
     * curves.
     */
    private fun drawLines(canvas: Canvas) {
        for (i in btDataLists.indices) {
            canvas.drawPath(if (animating) choosedPaths[i] else unChoosedPaths[i], linePaints[i])
        }
    }

    private fun drawXLabels(canvas: Canvas) {
        // Subtracting scrollOffset cancels the canvas shift, so the axis line always spans the
        // view.
        canvas.drawLine(
            xLabelRect!!.left - scrollOffset, xLabelRect!!.top,
            xLabelRect!!.right - scrollOffset, xLabelRect!!.top, xTextPaint
        )

        // The first label is the point nearest the left edge, then the range is pulled back inside
        // the data. With offset -600 and spacing 116.7, start is 5 and end 12; with 10 points that
        // becomes 3 to 10.
        var startIndex = (-scrollOffset / pointSpacing).roundToInt()

        var endIndex = startIndex + visibleCount
        if (endIndex > btDataLists[0].size) {
            startIndex = btDataLists[0].size - visibleCount
            endIndex = startIndex + visibleCount
        }

        if (startIndex < 0) {
            startIndex = 0
            endIndex = startIndex + visibleCount
        }

        for (index in startIndex until endIndex) {
            // The first and last labels align to their outer edge, so they are not cut off at the
            // ends of the view.
            xTextPaint.textAlign = when (index) {
                0 -> Paint.Align.LEFT
                pointCount - 1 -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            xTextPaint.color = if (index == selectedIndex) textSelectedColor else textColor
            // The baseline puts the text's top half a line below the band's top, centring one line
            // in the two-line band.
            canvas.drawText(
                btDataLists[0][index].getFormattedTime(), index * pointSpacing,
                xLabelRect!!.top - xTextPaint.ascent() + (xTextPaint.descent() - xTextPaint.ascent()) / 2,
                xTextPaint
            )
        }
    }
}
