package com.lansator.diagnostix.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lansator.diagnostix.constants.AppConstants
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.view.activity.DeviceTestActivity
import com.lansator.diagnostix.view.activity.PremiumActivity

/**
 * Builds the intents that open the app's screens and the outside apps it hands over to.
 */
object ScreenRouting {
    fun getDeviceTestIntent(context: Context, deviceTest: DeviceTest): Intent =
        Intent(context, DeviceTestActivity::class.java).putExtra(AppConstants.DEVICE_TEST_EXTRA, deviceTest)

    fun getPremiumIntent(context: Context): Intent = Intent(context, PremiumActivity::class.java)

    fun getUrlIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** A text to share: the app's page in the Play Store. */
    fun getPlayStoreIntent(context: Context): Intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")

    fun getEmailIntent(address: String): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
}
