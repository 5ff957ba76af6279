package com.lansator.diagnostix.util

import android.content.Context

import com.lansator.diagnostix.MainApplication

/**
 * Stores test results in "DEVICE_TESTS". A subtest setter raises completedTests only on a
 * false-to-true change, so a repeated pass counts once, and unchecking never lowers it.
 */
object TestsPrefsManager {
    /**
     * One editor is shared by every setter. Any change staged on it is written by the next apply()
     * from any setter.
     */
    private var editor = getTestsInstance().edit()

    private fun getTestsInstance() = MainApplication.applicationContext.getSharedPreferences("DEVICE_TESTS", Context.MODE_PRIVATE)

    //Motion
    var isMotionChecked: Boolean
        get() = getTestsInstance().getBoolean("Motion Sensors", false)
        set(isChecked) { editor.putBoolean("Motion Sensors", isChecked).apply() }

    var isAccelerometerChecked: Boolean
        get() = getTestsInstance().getBoolean("Accelerometer", false)
        set(isChecked) {
            // Reads the stored flag before the put, so the increment must stay ahead of the write.
            if(isChecked && !isAccelerometerChecked) completedTests++
            editor.putBoolean("Accelerometer", isChecked).apply()
        }

    var isGyroscopeChecked: Boolean
        get() = getTestsInstance().getBoolean("Gyroscope", false)
        set(isChecked) {
            if(isChecked && !isGyroscopeChecked) completedTests++
            editor.putBoolean("Gyroscope", isChecked).apply()
        }

    var isCompassChecked: Boolean
        get() = getTestsInstance().getBoolean("Compass", false)
        set(isChecked) {
            if(isChecked && !isCompassChecked) completedTests++
            editor.putBoolean("Compass", isChecked).apply()
        }

    //Screen
    var isTouchscreenChecked: Boolean
        get() = getTestsInstance().getBoolean("Touchscreen", false)
        set(isChecked) {
            if(isChecked && !isTouchscreenChecked) completedTests++
            editor.putBoolean("Touchscreen", isChecked).apply()
        }

    //Sound
    //General
    var isSoundChecked: Boolean
        get() = getTestsInstance().getBoolean("Sound", false)
        set(isChecked) { editor.putBoolean("Sound", isChecked).apply() }

    //Earphones
    var isEarphoneChecked: Boolean
        get() = getTestsInstance().getBoolean("Earphones", false)
        set(isChecked) {
            if(isChecked && !isEarphoneChecked) completedTests++
            editor.putBoolean("Earphones", isChecked).apply()
        }

    //Speaker
    var isSpeakerChecked: Boolean
        get() = getTestsInstance().getBoolean("Speaker", false)
        set(isChecked) {
            if(isChecked && !isSpeakerChecked) completedTests++
            editor.putBoolean("Speaker", isChecked).apply()
        }

    //Mic
    var isMicChecked: Boolean
        get() = getTestsInstance().getBoolean("Microphone", false)
        set(isChecked) {
            if(isChecked && !isMicChecked) completedTests++
            editor.putBoolean("Microphone", isChecked).apply()
        }

    //Call Speaker
    var isCallSpeakerChecked: Boolean
        get() = getTestsInstance().getBoolean("Call Speaker", false)
        set(isChecked) {
            if(isChecked && !isCallSpeakerChecked) completedTests++
            editor.putBoolean("Call Speaker", isChecked).apply()
        }

    //Hardware
    //General
    var isHardwareChecked: Boolean
        get() = getTestsInstance().getBoolean("Device Hardware", false)
        set(isChecked) { editor.putBoolean("Device Hardware", isChecked).apply() }

    //Vibration
    var isVibrationChecked: Boolean
        get() = getTestsInstance().getBoolean("Vibration", false)
        set(isChecked) {
            if(isChecked && !isVibrationChecked) completedTests++
            editor.putBoolean("Vibration", isChecked).apply()
        }

    //Proximity
    var isProximityChecked: Boolean
        get() = getTestsInstance().getBoolean("Proximity Sensor", false)
        set(isChecked) {
            if(isChecked && !isProximityChecked) completedTests++
            editor.putBoolean("Proximity Sensor", isChecked).apply()
        }

    //Buttons
    var isButtonChecked: Boolean
        get() = getTestsInstance().getBoolean("Buttons", false)
        set(isChecked) {
            if(isChecked && !isButtonChecked) completedTests++
            editor.putBoolean("Buttons", isChecked).apply()
        }

    //Charging
    var isChargingChecked: Boolean
        get() = getTestsInstance().getBoolean("Charging", false)
        set(isChecked) {
            if(isChecked && !isChargingChecked) completedTests++
            editor.putBoolean("Charging", isChecked).apply()
        }

    /**
     * Depends only on the three group flags. Subtest flags and completedTests play no part.
     */
    val isDeviceFullyChecked: Boolean
        get() = isMotionChecked && isSoundChecked && isHardwareChecked

    /**
     * The setter only stages the count on the shared editor. The apply() in the subtest setter
     * that follows persists it together with the flag.
     */
    var completedTests: Int
        get() = getTestsInstance().getInt("Completed Tests", 0)
        set(value) { editor.putInt("Completed Tests", value) }
}
