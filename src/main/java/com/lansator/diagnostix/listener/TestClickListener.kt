/*
 * Implements both click interfaces with empty bodies, so a subclass overrides only the callback it
 * needs.
 */
package com.lansator.diagnostix.listener

import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.model.TestCategory

abstract class TestClickListener: CategoryClickListener, DeviceTestClickListener {
    override fun onCategoryClick(testCategory: TestCategory) {
    }

    override fun onTestClick(deviceTest: DeviceTest) {
    }
}
