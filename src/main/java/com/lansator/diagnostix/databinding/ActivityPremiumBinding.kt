/*
 * Looks up the premium screen's buttons and legal links by id when bind wraps a root view. The
 * included products block gets its own binding.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/activity_premium.xml, written as the data-binding compiler would generate it. */
class ActivityPremiumBinding private constructor(root: View) : ViewDataBinding(root) {
    val close: Button = ViewCompat.requireViewById(root, R.id.close)
    val limitedVersionButton: Button = ViewCompat.requireViewById(root, R.id.limitedVersionButton)
    val buyButton: Button = ViewCompat.requireViewById(root, R.id.buyButton)
    val termsOfUse: TextView = ViewCompat.requireViewById(root, R.id.termsOfUse)
    val privacyPolicy: TextView = ViewCompat.requireViewById(root, R.id.privacyPolicy)
    /**
     * The view found under the products id becomes the root of a LayoutProductsBinding, which
     * casts it to LinearLayout and resolves the type and price views beneath it.
     */
    val products = LayoutProductsBinding.bind(ViewCompat.requireViewById(root, R.id.products))

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityPremiumBinding(root)
    }
}
