/*
 * Small extensions for unit conversion, tinting, view selection, resource lookup and date
 * formatting. Resource lookups go through the application context, not a passed one, and each
 * @JvmName wrapper gives Java callers a plain function over the same extension.
 */
package com.lansator.diagnostix.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lansator.diagnostix.MainApplication
import com.lansator.diagnostix.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Multiplies by the full density and then cuts to an Int, so at 2.75 10 becomes 27.
 */
fun Int.dpToPixels(context: Context): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Divides by the full density and then cuts to an Int: 25 at 2.0 gives 12, and at 0.75 gives 33.
 */
fun Int.pixelsToDp(context: Context): Int {
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

fun Drawable.changeTint(@ColorRes color: Int): Drawable {
    // The tint is set on the wrapped drawable, which is what gets returned, so callers should use
    // the return value.
    val wrapped = DrawableCompat.wrap(this)
    wrapped.apply {
        DrawableCompat.setTint(this, MainApplication.applicationContext.resources.getColor(color, null))
    }
    return wrapped
}

fun ViewGroup.deselectChildViews(viewToSelect: View) {
    for (i in 0 until this.childCount) {
        with(this.getChildAt(i)) {
            isActivated = false
        }
    }
    // Children are cleared first, so a child passed here always ends activated, while a view
    // outside the group just flips its own state.
    viewToSelect.isActivated = !viewToSelect.isActivated
}

@JvmName("deselectChildViewsOf")
fun deselectChildViews(group: ViewGroup, viewToSelect: View) = group.deselectChildViews(viewToSelect)

fun Int.stringFromResource(): String =
         try {
            MainApplication.applicationContext.getString(this)
         }
         catch (e: Exception) {
             // A bad id is printed to stdout and yields an empty string instead of throwing.
             println("Invalid resource ID: $e")
             ""
         }

@JvmName("stringFromResourceId")
fun stringFromResource(id: Int): String = id.stringFromResource()

fun Long.toDate(): String {
    // Formats epoch milliseconds as day.month.year in the default time zone.
    val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    return format.format(Date(this))
}

fun Int.drawableFromResource(): Drawable? {
    return try {
        ResourcesCompat.getDrawable(MainApplication.applicationContext.resources, this, null)
    } catch (e: Exception) {
        // Any lookup failure falls back to the placeholder drawable; the result type still allows
        // null.
        ResourcesCompat.getDrawable(MainApplication.applicationContext.resources, R.drawable.ic_placeholder, null)
    }
}

@JvmName("drawableFromResourceId")
fun drawableFromResource(id: Int): Drawable? = id.drawableFromResource()

fun TextView.setStartDrawable(startDrawable: Drawable) {
    // Puts the drawable in the left slot at its intrinsic size and clears the other three slots.
    this.setCompoundDrawablesWithIntrinsicBounds(startDrawable,null,null,null)
}
