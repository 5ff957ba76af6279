/*
 * Single-method callback interface that hands its implementer a TestCategory.
 */
package com.lansator.diagnostix.listener

import com.lansator.diagnostix.model.TestCategory

interface CategoryClickListener {
    fun onCategoryClick(testCategory: TestCategory)
}
