package com.lansator.diagnostix.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansator.diagnostix.databinding.DeviceTestListItemBinding
import com.lansator.diagnostix.listener.TestClickListener
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.model.TestCategory
import com.lansator.diagnostix.util.collapse
import com.lansator.diagnostix.util.expand
import com.lansator.diagnostix.util.toggleArrow
import com.lansator.diagnostix.view.viewHolder.DeviceTestViewHolder

/**
 * Represents the Device Test List that falls under a certain test category
 */

class DeviceTestAdapter(
    private val context: Context,
    private var testsList: MutableList<TestCategory> = ArrayList(),
    var deviceTestClickListener: TestClickListener = object : TestClickListener() {

    }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceTestViewHolder(
            DeviceTestListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates DeviceTestViewHolder.
        val viewHolder = (holder as DeviceTestViewHolder)
        viewHolder.bind(testsList[position], object : TestClickListener() {
            // The state is kept on the TestCategory and flipped on each click: false becomes true,
            // which expands the layout and turns the arrow.
            override fun onCategoryClick(testCategory: TestCategory) {
                // Toggle the Expanded Layout visibility
                testsList[position].isExpanded = toggleLayout(
                    !testsList[position].isExpanded, viewHolder.binding.expandIndicator,
                    viewHolder.binding.expandedLayout
                )
            }

            // Test clicks go to the outer listener; the default one overrides nothing.
            override fun onTestClick(deviceTest: DeviceTest) {
                deviceTestClickListener.onTestClick(deviceTest)
            }
        })
    }

    override fun getItemCount(): Int = testsList.size

    /** Toggle the expand and collapse layout along with arrow orientation.
     *
     * @param isExpanded Determines if the view currently is in expanded or collapsed state
     * @param view       Arrow direction is manipulated
     * @param viewToExpand Views which needs to be toggled
     */
    private fun toggleLayout(
        isExpanded: Boolean, view: View, viewToExpand: View
    ): Boolean {
        toggleArrow(view, isExpanded)
        if (isExpanded) {
            expand(viewToExpand)
        } else {
            collapse(viewToExpand)
        }
        // The state passed in is returned so the caller can store it on the item.
        return isExpanded
    }

    // Updates the list
    fun update(categoriesList: MutableList<TestCategory>) {
        // clear() empties the old list, which the caller may still hold; passing that same list
        // leaves the adapter empty.
        testsList.clear()
        // The caller's list is kept by reference, not copied.
        testsList = categoriesList
        notifyDataSetChanged()
    }
}
