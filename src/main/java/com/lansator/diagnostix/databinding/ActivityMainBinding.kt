/*
 * Looks up the main screen's settings and certificate buttons, its status text and the list of
 * test categories by id when bind wraps a root view.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.lansator.diagnostix.R

/** Binding of layout/activity_main.xml, written as the data-binding compiler would generate it. */
class ActivityMainBinding private constructor(root: View) : ViewDataBinding(root) {
    val settingsButton: Button = ViewCompat.requireViewById(root, R.id.settingsButton)
    val certificateButton: Button = ViewCompat.requireViewById(root, R.id.certificateButton)
    val deviceStatus: TextView = ViewCompat.requireViewById(root, R.id.deviceStatus)
    /**
     * Each field is resolved once, in declaration order; requireViewById throws if an id is
     * missing, so a mismatched layout fails as soon as bind is called.
     */
    val testsRecyclerView: RecyclerView = ViewCompat.requireViewById(root, R.id.testsRecyclerView)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityMainBinding(root)
    }
}
