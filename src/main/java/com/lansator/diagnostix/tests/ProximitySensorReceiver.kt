/*
 * Passes the proximity check when a proximity event reports a distance of exactly 0, storing the
 * pass and switching to TestsConstants.testSuccess. The current test is published after every
 * callback, including null events and events without a sensor.
 */
package com.lansator.diagnostix.tests

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.TestsConstants
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource

class ProximitySensorReceiver : SensorEventListener {

    private var deviceTest: DeviceTest =
        DeviceTest(
            type = "Proximity Sensor",
            passed = TestsPrefsManager.isProximityChecked,
            status = R.string.proximity_running.stringFromResource(),
            icon = R.drawable.ic_proximity_test
        )

    init {
        RxEventBus.publish(deviceTest)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            // return@let leaves only the let block, so the publish below still happens.
            if (it.sensor == null) {
                return@let
            }
            if (it.sensor.type == Sensor.TYPE_PROXIMITY) {
                val distance = it.values[0]
                // Only 0 counts as near; a reading of 5.0 cm or the sensor's maximum leaves the
                // test running.
                if (distance == 0f) {
                    deviceTest = TestsConstants.testSuccess
                    // Save the test result
                    TestsPrefsManager.isProximityChecked = true
                }
            }
        }

        RxEventBus.publish(deviceTest)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

}
