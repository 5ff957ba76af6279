/*
 * Gathers request codes, intent extra keys and link values shared across screens; the four link
 * values come from Firebase Remote Config.
 */
package com.lansator.diagnostix.constants

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

object AppConstants {
    const val SETTINGS_REQUEST_CODE = 200

    const val FROM_SETTINGS_REQUEST_CODE = 200
    const val FROM_MAIN_PREMIUM_REQUEST_CODE = 201
    const val PREMIUM_FOR_RESULT_KEY = "PREMIUM_FOR_RESULT"

    /**
     * Each getString runs once when AppConstants is first accessed, so values fetched or activated
     * afterwards are not picked up by these fields.
     */
    val CONTACT_US = Firebase.remoteConfig.getString("linkContactUsEmail")
    val ABOUT_US_LINK = Firebase.remoteConfig.getString("linkAboutUs")
    val TERMS_OF_USE_LINK = Firebase.remoteConfig.getString("linkTermsOfUse")
    val PRIVACY_POLICY_LINK = Firebase.remoteConfig.getString("linkPrivacyPolicy")

    const val FROM_MAIN_ACTIVITY_KEY = "FROM_MAIN"

    const val DEVICE_TEST_REQUEST_CODE = 22
    const val DEVICE_TEST_EXTRA = "DEVICE_TEST_EXTRA"
    const val DEVICE_TEST_RESULT_INTENT = "Device test"

    const val PERMISSION_REQUEST_CODE = 11
}
