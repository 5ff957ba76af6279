/*
 * Binds one row of the test-category list: it resolves the row's icon, texts, expand indicator and
 * expanded grid by id. A caller either wraps an existing row view with bind or inflates a new one
 * with inflate. Setting testCategory copies the category's name into categoryName, the only view
 * this binding fills by itself; everything else is left for the caller.
 */
package com.lansator.diagnostix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R
import com.lansator.diagnostix.model.TestCategory

/**
 * Binding of layout/device_test_list_item.xml, written as the data-binding compiler would generate
 * it: the variable testCategory is bound to the category name's text.
 */
class DeviceTestListItemBinding private constructor(root: View) : ViewDataBinding(root) {
    val categoryItem: LinearLayout = ViewCompat.requireViewById(root, R.id.categoryItem)
    val itemIconBackground: FrameLayout = ViewCompat.requireViewById(root, R.id.itemIconBackground)
    val itemIcon: ImageView = ViewCompat.requireViewById(root, R.id.itemIcon)
    val categoryName: TextView = ViewCompat.requireViewById(root, R.id.categoryName)
    val testStatus: TextView = ViewCompat.requireViewById(root, R.id.testStatus)
    val expandIndicator: TextView = ViewCompat.requireViewById(root, R.id.expandIndicator)
    val expandedLayout: GridLayout = ViewCompat.requireViewById(root, R.id.expandedLayout)

    /**
     * The setter writes the text at once, with no pending-binding step. Assigning null stores null
     * and sets the text to null, which a TextView shows as empty.
     */
    var testCategory: TestCategory? = null
        set(value) {
            field = value
            categoryName.text = value?.name
        }

    companion object {
        @JvmStatic
        fun bind(root: View) = DeviceTestListItemBinding(root)

        /**
         * attachToParent goes straight to LayoutInflater. When it is true, inflate returns parent
         * rather than the new row, so bind then resolves the ids under parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.device_test_list_item, parent, attachToParent))
    }
}
