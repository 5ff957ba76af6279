/*
 * Names the two SharedPreferences files and the keys stored in them: user settings in one, device
 * test progress in the other. Several test keys share their text with the names in TestsConstants.
 */
package com.lansator.diagnostix.constants

object SharedPrefsConstants {
    //file keys
    const val USER_FILE_KEY = "APP_SETTINGS"
    const val TESTS_FILE_KEY = "DEVICE_TESTS"

    // app settings keys
    const val APP_SETTINGS_IS_FIRST_TIME_USER = "FIRST_TIME_USER"
    const val APP_SETTINGS_IS_PREMIUM_PURCHASED = "IS_PREMIUM"

    //tests keys
    const val COMPLETED_TESTS_NUMBER = "Completed Tests"
    /**
     * Stored values are looked up by these exact strings, so changing one leaves values saved
     * under the old text unread.
     */
    const val IS_HARDWARE_CATEGORY_CHECKED = "Device Hardware"
    const val IS_BUTTON_CHECKED = "Buttons"
    const val IS_CHARGING_CHECKED = "Charging"
    const val IS_MOTION_CATEGORY_CHECKED = "Motion Sensors"
    const val IS_VIBRATION_CHECKED = "Vibration"
    const val IS_SOUND_CATEGORY_CHECKED = "Sound"
    const val IS_TOUCHSCREEN_CHECKED = "Touchscreen"
    const val IS_MIC_CHECKED = "Microphone"
    const val IS_SPEAKER_CHECKED = "Speaker"
    const val IS_ACCELEROMETER_CHECKED = "Accelerometer"
    const val IS_GYROSCOPE_CHECKED = "Gyroscope"
    const val IS_PROXIMITY_SENSOR_CHECKED = "Proximity Sensor"
    const val IS_COMPASS_CHECKED = "Compass"
    const val IS_EARPHONE_SOUND_CHECKED = "Earphones"
    const val IS_CALL_SPEAKER_CHECKED = "Call Speaker"
}
