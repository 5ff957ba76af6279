/*
 * Looks up the single-test screen's close button, header and description texts, test icon and
 * start button by id when bind wraps a root view, and keeps them as typed fields.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/activity_device_test.xml, written as the data-binding compiler would generate it. */
class ActivityDeviceTestBinding private constructor(root: View) : ViewDataBinding(root) {
    val close: Button = ViewCompat.requireViewById(root, R.id.close)
    val header: TextView = ViewCompat.requireViewById(root, R.id.header)
    val description: TextView = ViewCompat.requireViewById(root, R.id.description)
    val testIcon: ImageView = ViewCompat.requireViewById(root, R.id.testIcon)
    /**
     * Like every field here, this one fails at construction with IllegalArgumentException if its
     * id is missing from the layout.
     */
    val startTest: Button = ViewCompat.requireViewById(root, R.id.startTest)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityDeviceTestBinding(root)
    }
}
