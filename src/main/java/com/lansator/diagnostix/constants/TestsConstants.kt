/*
 * Defines the two result entries shown after a test, plus the names of test categories and
 * individual tests, grouped as hardware, motion, sound and touchscreen.
 */
package com.lansator.diagnostix.constants

import com.lansator.diagnostix.R
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.stringFromResource

object TestsConstants {
    private const val SUCCESS = "Great!"

    const val FAIL = "Failed!"

    /**
     * Built once when TestsConstants is first accessed, so its resource text is resolved at that
     * point; declared var, so reassigning it changes what every later reader gets.
     */
    var testSuccess = DeviceTest(
        SUCCESS,
        isChecked = false,
        stringFromResource(R.string.test_success),
        R.drawable.ic_test_passed
    )

    var testFail = DeviceTest(
        FAIL,
        isChecked = false,
        stringFromResource(R.string.test_fail),
        R.drawable.ic_retry
    )

    const val HARDWARE = "Hardware"
    const val BUTTONS = "Buttons"
    const val CHARGE = "Charge"
    const val DISPLAY = "Display"

    const val MOTION = "Motion"
    const val VIBRATIONS = "Vibrations"
    const val ACCELEROMETER = "Accelerometer"
    const val GYROSCOPE = "Gyroscope"
    const val PROXIMITY = "Proximity Sensor"
    const val COMPASS = "Compass"

    const val SOUND = "Sound"
    const val MIC = "Microphone"
    const val SPEAKER = "Speaker"
    const val EARPHONES = "Earphones"
    const val CALL_SPEAKER = "Call Speaker"

    const val TOUCHSCREEN = "Touchscreen"
}
