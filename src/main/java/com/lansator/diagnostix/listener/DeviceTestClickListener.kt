/*
 * Single-method callback interface that passes a DeviceTest to its implementer.
 */
package com.lansator.diagnostix.listener

import com.lansator.diagnostix.model.DeviceTest

interface DeviceTestClickListener {
    fun onTestClick(deviceTest: DeviceTest)
}
