/*
 * Keeps diagnostic pass flags and a pass count in one SharedPreferences file through a singleton.
 * Every getter reads the preferences afresh, while every setter writes through one editor created
 * when the object first loads. Because apply() commits all pending puts on that editor, a count
 * change staged by a setter is saved together with the flag written after it. The three group
 * flags for motion, sound and hardware sit outside the count, and only they decide whether the
 * device is fully checked.
 */
package com.lansator.diagnostix.util

import android.content.Context

import com.lansator.diagnostix.MainApplication

/**
 * Stores test results in "DEVICE_TESTS". A subtest setter raises completedTests on a false-to-true
 * change and lowers it on a true-to-false change, so a test counts once while it stands passed.
 */
object TestsPrefsManager {
    /**
     * Created once and reused; puts stay pending on it until some setter calls apply().
     */
    private var editor = getTestsInstance().edit()

    /**
     * Fetched on each access; Android hands back the same cached instance for a name, so reads see
     * writes already applied.
     */
    private fun getTestsInstance() = MainApplication.applicationContext.getSharedPreferences("DEVICE_TESTS", Context.MODE_PRIVATE)

    //Motion
    var isMotionChecked: Boolean
        get() = getTestsInstance().getBoolean("Motion Sensors", false)
        set(isChecked) { editor.putBoolean("Motion Sensors", isChecked).apply() }

    var isAccelerometerChecked: Boolean
        get() = getTestsInstance().getBoolean("Accelerometer", false)
        set(isChecked) {
            // Reads the stored flag before the put, so the count must change ahead of the write.
            if(isChecked != isAccelerometerChecked) completedTests += if(isChecked) 1 else -1
            // The count put above has no apply() of its own; this apply() saves it together with
            // the flag.
            editor.putBoolean("Accelerometer", isChecked).apply()
        }

    var isGyroscopeChecked: Boolean
        get() = getTestsInstance().getBoolean("Gyroscope", false)
        set(isChecked) {
            // For example, setting true twice adds 1 only once, and a later false takes the count
            // back to where it was.
            if(isChecked != isGyroscopeChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Gyroscope", isChecked).apply()
        }

    var isCompassChecked: Boolean
        get() = getTestsInstance().getBoolean("Compass", false)
        set(isChecked) {
            if(isChecked != isCompassChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Compass", isChecked).apply()
        }

    //Screen
    var isTouchscreenChecked: Boolean
        get() = getTestsInstance().getBoolean("Touchscreen", false)
        set(isChecked) {
            if(isChecked != isTouchscreenChecked) completedTests += if(isChecked) 1 else -1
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
            // Earphones are counted apart from the general sound flag, whose setter never touches
            // the count.
            if(isChecked != isEarphoneChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Earphones", isChecked).apply()
        }

    //Speaker
    var isSpeakerChecked: Boolean
        get() = getTestsInstance().getBoolean("Speaker", false)
        set(isChecked) {
            if(isChecked != isSpeakerChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Speaker", isChecked).apply()
        }

    //Mic
    var isMicChecked: Boolean
        get() = getTestsInstance().getBoolean("Microphone", false)
        set(isChecked) {
            if(isChecked != isMicChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Microphone", isChecked).apply()
        }

    //Call Speaker
    var isCallSpeakerChecked: Boolean
        get() = getTestsInstance().getBoolean("Call Speaker", false)
        set(isChecked) {
            if(isChecked != isCallSpeakerChecked) completedTests += if(isChecked) 1 else -1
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
            // Hardware subtests add to the same single counter as the motion and sound subtests.
            if(isChecked != isVibrationChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Vibration", isChecked).apply()
        }

    //Proximity
    var isProximityChecked: Boolean
        get() = getTestsInstance().getBoolean("Proximity Sensor", false)
        set(isChecked) {
            if(isChecked != isProximityChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Proximity Sensor", isChecked).apply()
        }

    //Buttons
    var isButtonChecked: Boolean
        get() = getTestsInstance().getBoolean("Buttons", false)
        set(isChecked) {
            if(isChecked != isButtonChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Buttons", isChecked).apply()
        }

    //Charging
    var isChargingChecked: Boolean
        get() = getTestsInstance().getBoolean("Charging", false)
        set(isChecked) {
            // Last counted subtest: with all twelve counted subtests passed from a fresh store,
            // the count reads 12.
            if(isChecked != isChargingChecked) completedTests += if(isChecked) 1 else -1
            editor.putBoolean("Charging", isChecked).apply()
        }

    /**
     * The subtest flags and the count play no part here, so callers must set all three group flags
     * to true themselves.
     */
    val isDeviceFullyChecked: Boolean
        get() = isMotionChecked && isSoundChecked && isHardwareChecked

    /**
     * Reads 0 when never written; the setter only stages a put on the shared editor, which reaches
     * the store on the next apply() through that editor.
     */
    var completedTests: Int
        get() = getTestsInstance().getInt("Completed Tests", 0)
        set(value) { editor.putInt("Completed Tests", value) }
}
