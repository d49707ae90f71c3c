package com.solrevia.batterytemperature.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import android.view.ViewGroup

/**
 * A dot that flies from a chart point to a dial, in window coordinates, then removes itself.
 */
class TemperaturePointView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius = 0f
    private var x0 = 0f
    private var y0 = 0f

    /** Flies from endPoint (on the chart) to startPoint (on the dial) in size milliseconds. */
    fun fly(endPoint: Point, startPoint: Point, size: Int, color: Int, pointRadius: Int, isLeft: Boolean) {
        paint.color = color
        radius = pointRadius.toFloat()
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = size.toLong()
            addUpdateListener {
                val f = it.animatedValue as Float
                x0 = endPoint.x + (startPoint.x - endPoint.x) * f
                y0 = endPoint.y + (startPoint.y - endPoint.y) * f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    (parent as? ViewGroup)?.removeView(this@TemperaturePointView)
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(x0, y0, radius, paint)
    }
}
