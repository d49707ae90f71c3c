/*
 * Replays an animator on an ad view on a repeating schedule until stopped: first one second after
 * starting, then every three seconds. Timer ticks run on the timer's own thread, and each one
 * posts the start to the main thread.
 */
package app.ad.ui

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zenvirex.adchina.R
import java.util.Timer
import java.util.TimerTask

class AdImageAnimator {
    private class AnimationTask(private val animator: Animator) : TimerTask() {
        override fun run() {
            // Animators must be started on a Looper thread, so each tick posts to the main looper.
            val handler = Handler(Looper.getMainLooper())

            handler.post { playAnimator(animator) }
        }

        private fun playAnimator(animator: Animator) {
            animator.start()
        }
    }

    private var timer: Timer? = null

    fun startAnimation(adImage: View) {
        val animator = AnimatorInflater.loadAnimator(adImage.context, R.animator.a)
        animator.setTarget(adImage)

        // Cancelling the earlier timer keeps repeated calls from leaving an older schedule
        // running.
        timer?.let {
            it.cancel()
            timer = null
        }
        timer = Timer()
        val task = AnimationTask(animator)
        timer!!.schedule(task, 1000, 3000L)
    }

    fun stopAnimation() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }
}
