/*
 * Turns an image view into a button that follows the finger inside its parent and, on release,
 * slides to the left or right edge. onTouchEvent records the raw screen coordinates and the
 * parent's size on ACTION_DOWN. On ACTION_MOVE it shifts the view by each raw-coordinate delta
 * while clamping it inside the parent. On ACTION_UP it fires the stored click listener when the
 * finger moved at most 10 px, then calls runAnim. The parent size is read only on ACTION_DOWN, so
 * the clamps and the edge choice rely on a down event having arrived first.
 */
package com.zenvirex.baselib.commonui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.abs
import kotlin.math.max

/**
 * **描述**: 支持拖拽的悬浮按钮
 */
class DragFloatActionButton(context: Context?, attrs: AttributeSet?) :
    AppCompatImageView(context!!, attrs) {
    /**
     * Parent size in pixels, captured on each ACTION_DOWN; both stay 0 until the first touch.
     */
    private var parentHeight = 0
    private var parentWidth = 0
    /**
     * Raw screen position of the previous touch event, used to turn each ACTION_MOVE into a delta.
     */
    private var lastX = 0
    private var lastY = 0
    private var pViewGroup: ViewGroup? = null
    /**
     * Kept here instead of being passed to View, so only the tap check in ACTION_UP ever invokes
     * it.
     */
    private var onClickListener: View.OnClickListener? = null
    /**
     * Raw positions of the press and the release, compared only to tell a tap from a drag.
     */
    private var downX: Int = 0
    private var downY: Int = 0
    private var upX: Int = 0
    private var upY: Int = 0

    /**
     * 松开后将控件缓慢移到距离父布局较近的一个边的边界
     *
     * @param moveLength 松开时的横坐标
     */
    private fun runAnim(moveLength: Int) {
        // A release at or past half the parent width goes right: xBy shifts by parentWidth - width
        // - x, which leaves the view flush with the right edge; e.g. parent 1080, width 150, x 700
        // moves by 230 to 930.
        if (moveLength >= parentWidth / 2) {
            val animator = animate().setInterpolator(DecelerateInterpolator())
                .setDuration(500)
            //移动的距离
            animator.xBy(parentWidth - width - x).start()
        } else {
            // Otherwise animates the x property from its current value to 0, the left edge, over
            // the same 500 ms.
            val animator = ObjectAnimator.ofFloat(this, "x", x, 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 500
            animator.start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        // Masking strips the pointer-index bits from the action code before it is matched.
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val parent = parent
                lastX = x
                downX = x
                lastY = y
                downY = y
                if (parent != null) {
                    // Keeps ancestors from intercepting the rest of this gesture, so the MOVE and
                    // UP events reach this view.
                    parent.requestDisallowInterceptTouchEvent(true)
                    //得到拖动控件的父布局
                    pViewGroup = parent as ViewGroup
                    parentHeight = pViewGroup!!.height
                    parentWidth = pViewGroup!!.width
                }
            }

            MotionEvent.ACTION_UP -> {
                upX = event.rawX.toInt()
                upY = event.rawY.toInt()
                // Larger of the horizontal and vertical travel; e.g. down (100,200) and up
                // (104,195) give max(4,5)=5, which is within 10 and counts as a click.
                val distance =
                    max(abs(abs(upX) - abs(downX)), abs(abs(upY) - abs(downY)))
                if (distance <= 10) {
                    //视为点击
                    onClickListener?.onClick(this)
                }
                //移到较近的一边
                runAnim(x)
            }

            MotionEvent.ACTION_MOVE -> {
                val offsetX = x - lastX
                val offsetY = y - lastY
                var desX = this.x + offsetX
                var desY = this.y + offsetY
                //限制不可超出父布局宽度
                if (desX < 0) {
                    desX = 0f
                } else if (desX > parentWidth - width) {
                    desX = (parentWidth - width).toFloat()
                }

                //限制不可超出父布局高度
                val marginHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60f,
                    getResources().getDisplayMetrics()
                ).toDouble()
                // The vertical range is [0, parentHeight - height - 60dp], which keeps 60dp free
                // at the bottom; e.g. parent 1920, height 150 and 60dp = 180 px at density 3 give
                // a maximum y of 1590.
                if (desY < 0) {
                    desY = 0f
                } else if (desY > (parentHeight - height).toDouble() - marginHeight) {
                    desY = (parentHeight - height - marginHeight).toFloat()
                }

                this.x = desX
                this.y = desY
                // Storing this event's position makes the next delta relative to it, not to the
                // press.
                lastX = x
                lastY = y
            }

            else -> {}
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true
    }

    /**
     * Overridden so a listener set by callers lands in the field above instead of View's own click
     * handling.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }
}
