/*
 * Looks up the welcome screen's message text and continue button by id, once, when bind wraps a
 * root view; requireViewById throws if either id is missing from the layout.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/activity_welcome.xml, written as the data-binding compiler would generate it. */
class ActivityWelcomeBinding private constructor(root: View) : ViewDataBinding(root) {
    val welcomeMessage: TextView = ViewCompat.requireViewById(root, R.id.welcomeMessage)
    val continueButton: Button = ViewCompat.requireViewById(root, R.id.continueButton)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityWelcomeBinding(root)
    }
}
