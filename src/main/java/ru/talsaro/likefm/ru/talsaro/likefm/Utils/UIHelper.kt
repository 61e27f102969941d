/*
 * Holds static view-animation helpers that are called through the companion object. Both resize
 * variants start two independent ValueAnimators, one for height and one for width, so the two run
 * side by side over the same duration. Each animator rewrites the view's layout params and
 * requests a layout on every frame. The select effect fades a view out and then, through a delayed
 * post, back in.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.Utils

import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

class UIHelper {
    companion object {
        /**
         * Animates the view's height and width to the given target sizes.
         */
        fun resize(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
            val height_now = v.height
            val width_now = v.width
            // Animates from the current measured height. Targets are truncated to Int, so 120.9f
            // becomes 120, and the view's layoutParams must be non-null when frames arrive.
            var va = ValueAnimator.ofInt(height_now, targetHeight.toInt())
            va.interpolator = DecelerateInterpolator()
            va.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            va.interpolator = DecelerateInterpolator()
            va.duration = duration
            va.start()
            // Reassigning va does not stop the height animator that has already started, so the
            // width animator runs alongside it.
            va = ValueAnimator.ofInt(width_now, targetWidth.toInt())
            va.interpolator = DecelerateInterpolator()
            va.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.width = animation.animatedValue as Int
                v.requestLayout()
            }
            va.interpolator = DecelerateInterpolator()
            va.duration = duration
            va.start()
        }

        /**
         * Animates the view's height and width to the given target sizes.
         */
        fun resize2(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
            val height_now = v.height
            val width_now = v.width
            var va = ValueAnimator.ofInt(height_now, targetHeight.toInt())
            va.interpolator = DecelerateInterpolator()
            va.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            va.interpolator = DecelerateInterpolator()
            va.duration = duration
            va.start()
            va = ValueAnimator.ofInt(width_now, targetWidth.toInt())
            va.interpolator = DecelerateInterpolator()
            va.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.width = animation.animatedValue as Int
                v.requestLayout()
            }
            va.interpolator = DecelerateInterpolator()
            va.duration = duration
            va.start()
        }

        /**
         * The fade-out lasts 200 ms, and the fade-in is posted 200 ms later, so it starts as the
         * fade-out ends and takes 210 ms. Handler() binds to the calling thread's Looper, so this
         * must be called from a thread that has one.
         */
        fun effectSelectItem(it: View) {
            it.animate().alpha(0f).setDuration(200).start()

            Handler().postDelayed({
                it.animate().alpha(1f).setDuration(210).start()
            }, 200)
        }
    }
}
