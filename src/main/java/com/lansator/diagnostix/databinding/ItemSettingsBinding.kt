/*
 * Binds one settings row: the row's root, which must be a LinearLayout, plus its icon and title,
 * found by id under that root.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/item_settings.xml, written as the data-binding compiler would generate it. */
class ItemSettingsBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * The cast throws ClassCastException if the included row's root is any other view type.
     */
    val item = root as LinearLayout
    val settingsIcon: ImageView = ViewCompat.requireViewById(root, R.id.settingsIcon)
    val settingsTitle: TextView = ViewCompat.requireViewById(root, R.id.settingsTitle)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemSettingsBinding(root)
    }
}
