/*
 * Animates a view's layout size and gives selected items a short fade-out and fade-in. resize and
 * resize2 each start two decelerating ValueAnimators together, one for height and one for width,
 * over the same duration. Each animator frame writes its value into the view's LayoutParams and
 * requests a layout. effectSelectItem fades alpha to 0 and posts a fade back to 1 once the first
 * fade ends.
 */
package ru.talsaro.likefm.ru.talsaro.likefm.core.Utils

import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

class UIHelper {
    companion object {
        fun resize(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
            // The start is the view's measured height, which is 0 before the first layout pass.
            // The Float target is truncated by toInt, so 120.9f animates to 120 pixels.
            var a = ValueAnimator.ofInt(v.height, targetHeight.toInt())
            a.interpolator = DecelerateInterpolator()
            a.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                // The view must already have non-null LayoutParams, from a parent or set directly,
                // because each frame mutates that object in place.
                layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            a.interpolator = DecelerateInterpolator()
            a.duration = duration
            a.start()

            // This starts right after the height animator without waiting for it, so both
            // dimensions change at the same time.
            a = ValueAnimator.ofInt(v.width, targetWidth.toInt())
            a.interpolator = DecelerateInterpolator()
            a.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.width = animation.animatedValue as Int
                v.requestLayout()
            }
            a.interpolator = DecelerateInterpolator()
            a.duration = duration
            a.start()
        }

        fun resize2(v: View, duration: Long, targetHeight: Float, targetWidth: Float) {
            // Same steps as resize: height and width animators are started back to back with the
            // same duration and easing.
            var a = ValueAnimator.ofInt(v.height, targetHeight.toInt())
            a.interpolator = DecelerateInterpolator()
            a.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            a.interpolator = DecelerateInterpolator()
            a.duration = duration
            a.start()
            a = ValueAnimator.ofInt(v.width, targetWidth.toInt())
            a.interpolator = DecelerateInterpolator()
            a.addUpdateListener { animation ->
                val layoutParams = v.layoutParams
                layoutParams.width = animation.animatedValue as Int
                v.requestLayout()
            }
            a.interpolator = DecelerateInterpolator()
            a.duration = duration
            a.start()
        }

        fun effectSelectItem(it: View) {
            it.animate().setDuration(200).alpha(0f).start()
            // Handler() binds to the calling thread's Looper, so this must be called from a Looper
            // thread such as the main thread. The 200 ms delay equals the fade-out length, so the
            // fade-in starts at alpha 0 and the whole blink lasts about 410 ms.
            Handler().postDelayed({ it.animate().setDuration(210).alpha(1f).start() },
                200
            )
        }
    }

}
