/*
 * Passes the accelerometer check on a strong shake. Each reading is converted to a g-force
 * magnitude, and once it exceeds 2.7 g outside the 500 ms slop window the listener records a
 * shake, switches its test to TestsConstants.testSuccess, stores the pass and publishes it. A
 * running-state test is published on construction, and readings below the threshold publish
 * nothing.
 */
package com.lansator.diagnostix.tests

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.TestsConstants
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource
import kotlin.math.sqrt

class DeviceShakeSensor : SensorEventListener {

    private var deviceTest: DeviceTest =
        DeviceTest(
            type = "Accelerometer",
            passed = TestsPrefsManager.isAccelerometerChecked,
            status = R.string.accelerometer_running.stringFromResource(),
            icon = R.drawable.ic_accelerometer_test
        )
    /**
     * Starting at zero lets the first shake pass the slop check whenever the clock is past 500 ms.
     */
    private var shakeTimestamp: Long = 0
    private var shakeCount = 0

    init {
        RxEventBus.publish(deviceTest)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Dividing by standard gravity turns m/s² into g; for example a reading of (26.5, 0, 0)
        // gives about 2.702 g, just enough to count as a shake.
        val gX = event?.values?.get(0)!! / SensorManager.GRAVITY_EARTH
        val gY = event.values?.get(1)!! / SensorManager.GRAVITY_EARTH
        val gZ = event.values?.get(2)!! / SensorManager.GRAVITY_EARTH

        // gForce will be close to 1 when there is no movement
        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            val now = System.currentTimeMillis()
            // Ignore shake events too close to each other (500ms)
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return
            }

            // Reset the shake count after 3 seconds of no shakes
            if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                shakeCount = 0
            }

            // The timestamp is updated before counting, so shakes at 1000 ms and 1300 ms count
            // once, because the second falls inside the 500 ms slop window.
            shakeTimestamp = now
            shakeCount++
            deviceTest = TestsConstants.testSuccess
            // Save the test result
            TestsPrefsManager.isAccelerometerChecked = true

            RxEventBus.publish(deviceTest)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    companion object {
        private const val SHAKE_COUNT_RESET_TIME_MS = 3000
        private const val SHAKE_SLOP_TIME_MS = 500
        // Acceleration in g above which a movement counts as a shake
        private const val SHAKE_THRESHOLD_GRAVITY = 2.7f
    }
}
