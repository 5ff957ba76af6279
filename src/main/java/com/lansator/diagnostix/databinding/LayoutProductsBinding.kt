/*
 * Binds a block of two product rows, weekly and yearly, each holding its type and price texts. The
 * block's root must be a LinearLayout, and every view is looked up once when bind wraps it.
 */
package com.lansator.diagnostix.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/layout_products.xml, written as the data-binding compiler would generate it. */
class LayoutProductsBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * The cast fails with ClassCastException unless the included layout's root is a LinearLayout.
     * Each of the other fields throws IllegalArgumentException if its id is missing.
     */
    val productsContainer = root as LinearLayout
    val weeklyProduct: LinearLayout = ViewCompat.requireViewById(root, R.id.weeklyProduct)
    val weeklyProductType: TextView = ViewCompat.requireViewById(root, R.id.weeklyProductType)
    val weeklyProductPrice: TextView = ViewCompat.requireViewById(root, R.id.weeklyProductPrice)
    val yearlyProduct: LinearLayout = ViewCompat.requireViewById(root, R.id.yearlyProduct)
    val yearlyProductType: TextView = ViewCompat.requireViewById(root, R.id.yearlyProductType)
    val yearlyProductPrice: TextView = ViewCompat.requireViewById(root, R.id.yearlyProductPrice)

    companion object {
        @JvmStatic
        fun bind(root: View) = LayoutProductsBinding(root)
    }
}
