/*
 * Binds one test category to a list row and fills a two-column grid with one button per test. It
 * sets the category on the data binding, tints the row and icon backgrounds, and shows a checked
 * or not-checked status with a matching start drawable. Taps on the row go to the given
 * TestClickListener as onCategoryClick, and taps on a button go to it as onTestClick. RecyclerView
 * reuses holders, so bind resets every view it touches on each call.
 */
package com.lansator.diagnostix.view.viewHolder

import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.lansator.diagnostix.R
import com.lansator.diagnostix.databinding.DeviceTestListItemBinding
import com.lansator.diagnostix.listener.TestClickListener
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.model.TestCategory
import com.lansator.diagnostix.util.changeTint
import com.lansator.diagnostix.util.drawableFromResource
import com.lansator.diagnostix.util.pixelsToDp
import com.lansator.diagnostix.util.setStartDrawable
import com.lansator.diagnostix.util.stringFromResource

class DeviceTestViewHolder(val binding: DeviceTestListItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        testCategory: TestCategory,
        deviceTestClickListener: TestClickListener
    ) {
        binding.testCategory = testCategory
        binding.categoryItem.background = drawableFromResource(R.drawable.item_rounded_corner)?.changeTint(R.color.colorWhite)
        binding.categoryItem.setOnClickListener {
            deviceTestClickListener.onCategoryClick(
                testCategory
            )
        }
        binding.itemIconBackground.background = drawableFromResource(R.drawable.item_icon_background)?.changeTint(testCategory.iconColor)
        binding.itemIcon.setImageResource(testCategory.categoryIconId)
        // Both the status text and its start drawable depend on isChecked, so the label and the
        // icon always agree.
        binding.testStatus.text = stringFromResource(if (testCategory.isChecked) R.string.checked else R.string.not_checked)
        binding.testStatus.setStartDrawable(if (testCategory.isChecked) drawableFromResource(R.drawable.ic_checkmark_green)!! else  drawableFromResource(R.drawable.ic_alert_red)!!)
        setGrid(testCategory.testList, deviceTestClickListener)
    }

    private fun setGrid(tests: List<DeviceTest>, deviceTestClickListener: TestClickListener) {
        val context = binding.root.context
        val grid = binding.expandedLayout
        // The holder may last have shown another category, so its old buttons are dropped first;
        // otherwise the buttons would pile up across binds.
        grid.removeAllViews()
        grid.columnCount = 2
        // There is one row for each pair of tests, plus one: 4 tests give 3 rows and 3 tests give
        // 2.
        grid.rowCount = tests.size / 2 + 1
        tests.forEach { test ->
            val button = Button(ContextThemeWrapper(context, R.style.ExpandedButtonStyle))
            // The column spec has an UNDEFINED start and weight 1, so the grid places each button
            // itself and splits the width evenly across the two columns.
            val params = GridLayout.LayoutParams(
                GridLayout.spec(0, 0f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
            )
            params.setMargins(24.pixelsToDp(context), 16, 24.pixelsToDp(context), 16)
            button.layoutParams = params
            button.text = test.name
            button.background =
                drawableFromResource(R.drawable.rounded_corner_background)?.changeTint(if (test.isChecked) R.color.colorGreen else R.color.colorLightRed)
            button.setOnClickListener {
                deviceTestClickListener.onTestClick(test)
            }
            grid.addView(button)
        }
    }

}
