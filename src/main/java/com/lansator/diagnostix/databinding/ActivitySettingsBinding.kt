/*
 * Looks up the settings screen's close and premium buttons by id when bind wraps a root view. It
 * also wraps five included rows, each in its own ItemSettingsBinding.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/activity_settings.xml, written as the data-binding compiler would generate it. */
class ActivitySettingsBinding private constructor(root: View) : ViewDataBinding(root) {
    val close: Button = ViewCompat.requireViewById(root, R.id.close)
    val premiumButton: Button = ViewCompat.requireViewById(root, R.id.premiumButton)
    /**
     * The five rows share one layout, so their icon and title ids repeat. Because each
     * ItemSettingsBinding searches only under its own row's root, the rows stay apart.
     */
    val shareApp = ItemSettingsBinding.bind(ViewCompat.requireViewById(root, R.id.shareApp))
    val contactUs = ItemSettingsBinding.bind(ViewCompat.requireViewById(root, R.id.contactUs))
    val privacyPolicy = ItemSettingsBinding.bind(ViewCompat.requireViewById(root, R.id.privacyPolicy))
    val termsOfUse = ItemSettingsBinding.bind(ViewCompat.requireViewById(root, R.id.termsOfUse))
    val aboutUs = ItemSettingsBinding.bind(ViewCompat.requireViewById(root, R.id.aboutUs))

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivitySettingsBinding(root)
    }
}
