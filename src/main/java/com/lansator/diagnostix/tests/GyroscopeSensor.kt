/*
 * Passes the gyroscope check when the device is tilted steeply. Each event is turned into a
 * rotation matrix, remapped so that Z becomes the new Y axis, and converted to orientation angles
 * in degrees. A pitch beyond ±75° switches the test to TestsConstants.testSuccess and stores the
 * pass. The current test, running or passed, is published for every non-null event.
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

class GyroscopeSensor : SensorEventListener {

    private var deviceTest: DeviceTest =
        DeviceTest(
            type = "Gyroscope",
            passed = TestsPrefsManager.isGyroscopeChecked,
            status = R.string.gyroscope_running.stringFromResource(),
            icon = R.drawable.ic_gyro_test
        )

    init {
        RxEventBus.publish(deviceTest)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            val rotationMatrix = FloatArray(16)
            // The event values are read as a rotation vector, and the 16-element array receives a
            // 4×4 matrix.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, it.values)
            val remappedR = FloatArray(16)
            SensorManager.remapCoordinateSystem(
                rotationMatrix,
                SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR
            )
            val orientations = FloatArray(3)
            SensorManager.getOrientation(remappedR, orientations)
            for (i in orientations.indices) {
                orientations[i] = Math.toDegrees(orientations[i].toDouble()).toFloat()
            }
            // orientations[1] is pitch: -80° or 80° passes, while 70° leaves the test running.
            if (orientations[1] < -75f ||
                orientations[1] > 75f
            ) {
                deviceTest = TestsConstants.testSuccess
                // Save the test result
                TestsPrefsManager.isGyroscopeChecked = true
            }

            RxEventBus.publish(deviceTest)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

}
