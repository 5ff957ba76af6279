/*
 * Checks the main screen's category list, which is built from the per-test flags in
 * TestsPrefsManager. It covers each row's checked status, the row's expandable grid of test
 * buttons with pass or fail tints, and the overall device status, which is refreshed on resume. It
 * also covers navigation from the main screen to a device test, to the certificate (behind
 * premium) and to settings, plus the settings screen's premium button and links. Flags are set
 * before a launch, and rows are read after a short idle.
 */
package com.lansator.diagnostix

import android.app.Activity
import android.content.Intent
import android.graphics.BlendModeColorFilter
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.UserPrefsManager
import com.lansator.diagnostix.view.activity.CertificateActivity
import com.lansator.diagnostix.view.activity.DeviceTestActivity
import com.lansator.diagnostix.view.activity.MainActivity
import com.lansator.diagnostix.view.activity.PremiumActivity
import com.lansator.diagnostix.view.activity.SettingsActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

class MainScreenTest : AppTest() {
    /**
     * Idles 100 ms first so the list has laid out its rows; childCount counts only laid-out views,
     * which here are all three categories.
     */
    private fun Activity.rows(): List<View> {
        idle(100)
        val list = findViewById<RecyclerView>(R.id.testsRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.grid() = findViewById<GridLayout>(R.id.expandedLayout)

    /** The colour that the tint of the button's background paints with. */
    private fun Button.tint() = ReflectionHelpers.getField<BlendModeColorFilter>(background, "mBlendModeColorFilter").color

    /**
     * Sets all ten test flags; Hardware's four buttons (Buttons, Vibrations, Proximity Sensor,
     * Charge) follow the button, vibration, proximity and charging flags, and Motion passes on the
     * accelerometer and gyroscope flags alone.
     */
    private fun passAll() {
        TestsPrefsManager.run {
            isAccelerometerChecked = true; isGyroscopeChecked = true
            isEarphoneChecked = true; isSpeakerChecked = true; isCallSpeakerChecked = true; isMicChecked = true
            isButtonChecked = true; isVibrationChecked = true; isProximityChecked = true; isChargingChecked = true
        }
    }

    @Test
    fun `the categories expand into their tests, which open their test screen`() {
        TestsPrefsManager.isAccelerometerChecked = true
        TestsPrefsManager.isGyroscopeChecked = true
        TestsPrefsManager.isButtonChecked = true
        val main = launch(MainActivity::class.java)
        val rows = main.rows()
        assertEquals(listOf("Motion", "Sound", "Hardware"), rows.map { it.text(R.id.categoryName) })
        // A row reads Checked only when every test of its category passed: Motion has both its
        // flags, while Hardware has only the button flag of its four, so it reads Not checked.
        assertEquals(listOf("Checked", "Not checked", "Not checked"), rows.map { it.text(R.id.testStatus) })

        val hardware = rows[2]
        hardware.findViewById<View>(R.id.categoryItem).performClick()
        // Expanding animates, so 500 ms pass before the grid's visibility and the indicator's
        // rotation are read.
        idle(500)
        val buttons = (0 until hardware.grid().childCount).map { hardware.grid().getChildAt(it) as Button }
        assertEquals(View.VISIBLE, hardware.grid().visibility)
        assertEquals(listOf("Buttons", "Vibrations", "Proximity Sensor", "Charge"), buttons.map { it.text.toString() })
        // Tints are compared as resolved colours: green for the one passed test, Buttons, and
        // light red for the three not yet passed.
        assertEquals(listOf(R.color.colorGreen, R.color.colorLightRed, R.color.colorLightRed, R.color.colorLightRed)
            .map { app.getColor(it) }, buttons.map { it.tint() })
        assertEquals(180f, hardware.findViewById<View>(R.id.expandIndicator).rotation)

        buttons[1].performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // The device test opens for a result with request code 22, and the chosen test travels as
        // a parcelable DeviceTest under DEVICE_TEST_EXTRA.
        assertEquals(22, started.requestCode)
        assertEquals(DeviceTestActivity::class.java.name, started.intent.component?.className)
        assertEquals("Vibrations", started.intent.getParcelableExtra<DeviceTest>("DEVICE_TEST_EXTRA")?.name)

        hardware.findViewById<View>(R.id.categoryItem).performClick()
        idle(500)
        assertEquals(View.GONE, hardware.grid().visibility)
        assertEquals(0f, hardware.findViewById<View>(R.id.expandIndicator).rotation)
    }

    @Test
    fun `the status reads checked once all three groups pass, on resume`() {
        // The controller is kept so the test can pause and resume the same screen, which is when
        // the status is read again.
        val screen = start(MainActivity::class.java)
        idle()
        val status = screen.get().findViewById<TextView>(R.id.deviceStatus)
        assertEquals(app.getString(R.string.your_device_was_not_checked), status.text.toString())

        TestsPrefsManager.isAccelerometerChecked = true
        TestsPrefsManager.isGyroscopeChecked = true
        screen.pause().resume()
        idle()
        // The device status needs all three categories, so passing Motion alone leaves it
        // unchanged even though Motion's row now reads Checked.
        assertEquals(app.getString(R.string.your_device_was_not_checked), status.text.toString())
        assertEquals("Checked", screen.get().rows()[0].text(R.id.testStatus))

        passAll()
        screen.pause().resume()
        idle()
        assertEquals(app.getString(R.string.your_device_was_checked_successfully), status.text.toString())
        assertEquals(List(3) { "Checked" }, screen.get().rows().map { it.text(R.id.testStatus) })
    }

    @Test
    fun `the rows wait for the group flags, whichever io task runs first`() {
        // The io scheduler is replaced by one that only queues its tasks; running them in reverse
        // order shows that the rows come out the same whichever io task finishes first.
        val queued = mutableListOf<Runnable>()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { queued += it } }
        TestsPrefsManager.isAccelerometerChecked = true
        TestsPrefsManager.isGyroscopeChecked = true
        val main = launch(MainActivity::class.java)
        queued.reversed().forEach { it.run() }
        assertEquals(listOf("Checked", "Not checked", "Not checked"), main.rows().map { it.text(R.id.testStatus) })
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun `the test buttons get their margins at a density below 1`() {
        val motion = launch(MainActivity::class.java).rows()[0]
        val margins = motion.grid().getChildAt(0).layoutParams as GridLayout.LayoutParams
        assertEquals(listOf(32, 32), listOf(margins.leftMargin, margins.rightMargin))
    }

    @Test
    fun `the certificate needs premium, and settings open for a result`() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.certificateButton).performClick()
        // Without a purchase the certificate button opens PremiumActivity for a result, with
        // FROM_MAIN set; once the purchased flag is set, the same button goes to
        // CertificateActivity.
        val premium = shadowOf(main).nextStartedActivityForResult
        assertEquals(PremiumActivity::class.java.name, premium.intent.component?.className)
        assertTrue(premium.intent.getBooleanExtra("FROM_MAIN", false))

        UserPrefsManager.setIsPurchased(app, true)
        main.findViewById<View>(R.id.certificateButton).performClick()
        assertEquals(CertificateActivity::class.java.name, nextScreenName())

        main.findViewById<View>(R.id.settingsButton).performClick()
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, settings.intent.component?.className)
        assertEquals(200, settings.requestCode)
    }

    @Test
    fun `settings offer premium until it is bought`() {
        val settings = launch(SettingsActivity::class.java)
        val premiumButton = settings.findViewById<View>(R.id.premiumButton)
        assertEquals(View.VISIBLE, premiumButton.visibility)
        premiumButton.performClick()
        val premium = shadowOf(settings).nextStartedActivityForResult
        assertEquals(PremiumActivity::class.java.name, premium.intent.component?.className)
        assertTrue(premium.intent.getBooleanExtra("PREMIUM_FOR_RESULT", false))

        // Feeds back the premium screen's result as if it had finished with PREMIUM_FOR_RESULT
        // set; settings then records premium at once and hides its button, and a new settings
        // screen hides it from the start.
        shadowOf(settings).receiveResult(premium.intent, Activity.RESULT_OK, Intent().putExtra("PREMIUM_FOR_RESULT", true))
        assertTrue(UserPrefsManager.isPremiumPurchased(app))
        assertEquals(View.GONE, premiumButton.visibility)
        assertEquals(View.GONE, launch(SettingsActivity::class.java).findViewById<View>(R.id.premiumButton).visibility)
    }

    @Test
    fun `settings items share the app, write to us and open the remote links`() {
        val settings = launch(SettingsActivity::class.java)
        // Clicks an item and returns the next started intent; the !! fails the test if the click
        // starts nothing.
        fun open(include: Int): Intent {
            settings.findViewById<View>(include).performClick()
            return nextScreen()!!
        }
        val share = open(R.id.shareApp)
        // Sharing goes through a chooser, so the text to share sits in the intent nested under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Share With", share.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("https://play.google.com/store/apps/details?id=com.lansator.diagnostix", text)
        assertEquals("mailto:support@example.com", open(R.id.contactUs).dataString)
        assertEquals("https://example.com/privacy", open(R.id.privacyPolicy).dataString)
        assertEquals("https://example.com/terms", open(R.id.termsOfUse).dataString)
        assertEquals("https://example.com/about", open(R.id.aboutUs).dataString)

        settings.findViewById<View>(R.id.close).performClick()
        assertTrue(settings.isFinishing)
    }
}
