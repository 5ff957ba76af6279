package com.lansator.diagnostix.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation

import androidx.annotation.ColorRes

/**
 * Changes the color of the Status Bar.
 * Call this method from an [Activity] in which you want to change the Status Bar color.
 * @param activity The [Activity]
 * @param color The color
 * @param lightStatusBar True for light Status Bar
 */
fun setStatusBarColor(activity: Activity, @ColorRes color: Int, lightStatusBar: Boolean) {
    val window = activity.window.apply {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = activity.resources.getColor(color, null)
    }
    window.decorView.apply {
        // When lightStatusBar is false, the current flags are kept, so an earlier light flag stays
        // set.
        systemUiVisibility = if (lightStatusBar) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else systemUiVisibility
    }
}

/**
 * Rotates to 180° when isExpanded is true, otherwise back to 0°, over 200 ms. Returns the opposite
 * of isExpanded.
 */
fun toggleArrow(view: View, isExpanded: Boolean): Boolean {
    return if(isExpanded) {
        view.animate().setDuration(200).rotation(180f)
        false
    } else {
        view.animate().setDuration(200).rotation(0f)
        true
    }
}

fun expand(view: View) {
    val animation = expandAction(view)
    view.startAnimation(animation)
}

/**
 * Measures the full height, then sets height 0 and VISIBLE so growth starts from nothing. Duration
 * is the height in dp as milliseconds: 300 px at density 2 gives 150 ms.
 */
fun expandAction(view: View): Animation? {
    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    val actualHeight = view.measuredHeight

    // Set end and start values for the animation
    view.layoutParams.height = 0
    view.visibility = View.VISIBLE
    val animation: Animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the height becomes WRAP_CONTENT, so later content changes can
            // still resize the view.
            view.layoutParams.height =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
            view.requestLayout()
        }
    }

    // Set the duration of the animation
    animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
    // Start the animation
    view.startAnimation(animation)
    return animation
}

fun collapse(view: View) {
    // Starts from the last measured height. The final frame sets GONE instead of a zero height.
    val actualHeight = view.measuredHeight
    val animation: Animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                view.layoutParams.height = (actualHeight - actualHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }
    }

    // Set the duration of the animation
    animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
    // Duration follows the same px-per-density rule as expandAction.
    view.startAnimation(animation)
}
