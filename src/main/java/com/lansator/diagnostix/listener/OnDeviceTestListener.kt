/*
 * Callback that DeviceTest.setOnTestSelectedListener invokes at once, passing that same
 * DeviceTest.
 */
package com.lansator.diagnostix.listener

import com.lansator.diagnostix.model.DeviceTest

interface OnDeviceTestListener {
    fun onSelectedDeviceTest(deviceTest: DeviceTest)
}
