/*
 * Checks the certificate screen against the ten test results kept in TestsPrefsManager. The status
 * text and the progress ring follow how many tests are marked passed, and the date shown is
 * today's. Save writes a JPEG into the app's external Certificates folder and broadcasts a
 * media-scanner request for it. Each test first marks results through the passes list, then
 * reaches the screen either from the main screen or by launching it directly.
 */
package com.lansator.diagnostix

import android.content.Intent
import android.view.View
import android.widget.TextView
import circularprogress.CircularProgressIndicator
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.lansator.diagnostix.billing.BillingConstants
import com.lansator.diagnostix.model.InstallStatus
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.UserPrefsManager
import com.lansator.diagnostix.view.activity.CertificateActivity
import com.lansator.diagnostix.view.activity.MainActivity
import com.lansator.diagnostix.view.activity.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CertificateTest : AppTest() {
    /**
     * One setter per test in a fixed order, so passes[i] marks the i-th test passed and take(n)
     * marks the first n.
     */
    private val passes = listOf<(TestsPrefsManager) -> Unit>(
        { it.isAccelerometerChecked = true }, { it.isGyroscopeChecked = true }, { it.isEarphoneChecked = true },
        { it.isSpeakerChecked = true }, { it.isCallSpeakerChecked = true }, { it.isMicChecked = true },
        { it.isButtonChecked = true }, { it.isVibrationChecked = true }, { it.isProximityChecked = true },
        { it.isChargingChecked = true },
    )

    /**
     * idle() with zero time runs only what is already due on the main looper, so values posted
     * during launch are on screen before the asserts read them.
     */
    private fun certificate(): CertificateActivity = launch(CertificateActivity::class.java).also { idle() }

    private fun CertificateActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `a premium user's certificate shows the results of today and saves as a JPEG`() {
        // Three of ten passed gives a progress of 30 out of 100, which the asserts below expect to
        // show the good status.
        passes.take(3).forEach { it(TestsPrefsManager) }
        UserPrefsManager.setIsFirstTimeUser(app, false)
        // With the first run already done and a yearly purchase recorded, the splash screen moves
        // on once an InstallStatus is published on the event bus. nextScreen then yields the main
        // screen's intent.
        PlayStore.purchases += Purchase(BillingConstants.SUBSCRIPTION_YEARLY.first!!, "token")
        launch(SplashActivity::class.java)
        RxEventBus.publish(InstallStatus())
        val main = launch(MainActivity::class.java, nextScreen())
        main.findViewById<View>(R.id.certificateButton).performClick()
        val screen = launch(CertificateActivity::class.java, nextScreen())
        idle()

        assertEquals(app.getString(R.string.certificate_good), screen.text(R.id.deviceStatus))
        // The screen must show today's date as a two-digit day, a two-digit month and a four-digit
        // year joined by dots, in the default locale.
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        assertEquals(today, screen.text(R.id.reportDate))
        val progress = screen.findViewById<CircularProgressIndicator>(R.id.progressBar)
        assertEquals(30.0, progress.progress, 0.0)
        assertEquals(100.0, progress.maxProgress, 0.0)

        screen.findViewById<View>(R.id.saveButton).performClick()
        val folder = app.getExternalFilesDir("Certificates")!!
        val saved = folder.listFiles()!!.single()
        // The expected file name is Certificate_, then year-month-day-hour:minute, then .jpg, with
        // a colon between hour and minute.
        assertTrue(saved.name.matches(Regex("Certificate_\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}\\.jpg")))
        // FF D8 is the JPEG start-of-image marker, so the first two bytes show the image was
        // written as JPEG.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), saved.readBytes().copyOf(2))
        // single() fails unless the save sent exactly one scan request, and that request must
        // point at the saved file.
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(saved.absolutePath, scan.data?.path)

        screen.findViewById<View>(R.id.close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `the status follows the share of the ten tests completed`() {
        // Each count lands in one status band: 0 none, 2 bad, 7 good, 8 great, 10 perfect. Each
        // count also gives a progress of count times ten.
        val expected = mapOf(0 to R.string.certificate_none, 2 to R.string.certificate_bad, 7 to R.string.certificate_good,
            8 to R.string.certificate_great, 10 to R.string.certificate_perfect)
        var completed = 0
        // completed only grows, so each step adds to the previous one; going from 2 to 7 runs
        // passes[2] through passes[6].
        expected.forEach { (count, status) ->
            while (completed < count) passes[completed++](TestsPrefsManager)
            // Launching a fresh screen for each count makes every check read the stored results
            // anew.
            val screen = certificate()
            assertEquals(app.getString(status), screen.text(R.id.deviceStatus))
            assertEquals(count * 10.0, screen.findViewById<CircularProgressIndicator>(R.id.progressBar).progress, 0.0)
        }
    }

    @Test
    fun `a test passed again after a failure counts once`() {
        // Passed, then failed, then passed again must leave completedTests at 1, so a repeat pass
        // is not counted twice.
        TestsPrefsManager.isEarphoneChecked = true
        TestsPrefsManager.isEarphoneChecked = false
        TestsPrefsManager.isEarphoneChecked = true
        assertEquals(1, TestsPrefsManager.completedTests)
        val screen = certificate()
        assertEquals(app.getString(R.string.certificate_bad), screen.text(R.id.deviceStatus))
        assertEquals(10.0, screen.findViewById<CircularProgressIndicator>(R.id.progressBar).progress, 0.0)
    }

    @Test
    fun `a save that cannot write is only printed`() {
        // A plain file where the Certificates folder should be makes the save fail. No scan
        // request may follow, and the path must still be a file afterwards.
        File(app.getExternalFilesDir(null), "Certificates").writeText("not a folder")
        val screen = certificate()
        screen.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
        assertTrue(File(app.getExternalFilesDir(null), "Certificates").isFile)
    }
}
