/*
 * Looks up the certificate screen's close and save buttons, its status and date texts and its
 * circular progress indicator by id, once, when bind wraps a root view. The activity then fills in
 * and clicks these typed fields.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import circularprogress.CircularProgressIndicator
import com.lansator.diagnostix.R

/** Binding of layout/activity_certificate.xml, written as the data-binding compiler would generate it. */
class ActivityCertificateBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * requireViewById throws IllegalArgumentException if the id is absent under root, so a layout
     * lacking any of these views fails when bind is called.
     */
    val close: Button = ViewCompat.requireViewById(root, R.id.close)
    val saveButton: Button = ViewCompat.requireViewById(root, R.id.saveButton)
    val deviceStatus: TextView = ViewCompat.requireViewById(root, R.id.deviceStatus)
    val reportDate: TextView = ViewCompat.requireViewById(root, R.id.reportDate)
    val progressBar: CircularProgressIndicator = ViewCompat.requireViewById(root, R.id.progressBar)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityCertificateBinding(root)
    }
}
