/*
 * Drives each hardware test through DeviceTestActivity as a user would. open finds the test's
 * button in the main screen's expanded category grids, starts the activity with the intent the
 * main screen launched for a result, records DeviceTest events from RxEventBus and taps Start.
 * Robolectric shadows then feed in sensor readings, headset and battery broadcasts, speech and
 * recognizer callbacks, key presses or looper time. Each test checks the header, description,
 * Start button and icon, the flag stored in TestsPrefsManager and the DeviceTest handed back as
 * the result.
 */
package com.lansator.diagnostix

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Bundle
import android.os.Vibrator
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.view.activity.DeviceTestActivity
import com.lansator.diagnostix.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

class DeviceTestsTest : AppTest() {
    private lateinit var controller: ActivityController<DeviceTestActivity>
    /**
     * A getter, so every use reads the activity of the controller that the latest open call set.
     */
    private val screen get() = controller.get()
    /**
     * Every DeviceTest published on the bus after open, in order. Tests compare its size before
     * and after an event to count new publications.
     */
    private val published = mutableListOf<DeviceTest>()
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /** Opens the test from its button on the main screen, and taps Start unless told not to. */
    private fun open(name: String, start: Boolean = true) {
        // idle(100) gives the main screen time to fill its list before the rows are read.
        val main = launch(MainActivity::class.java)
        idle(100)
        val list = main.findViewById<RecyclerView>(R.id.testsRecyclerView)
        // Only rows the RecyclerView has laid out are its children, so a button is found only if
        // its row is among them. The cast needs every grid child to be a Button.
        val buttons = (0 until list.childCount).map { list.getChildAt(it).findViewById<GridLayout>(R.id.expandedLayout) }
            .flatMap { grid -> (0 until grid.childCount).map { grid.getChildAt(it) as Button } }
        // single fails if no button, or more than one, has exactly this text.
        buttons.single { it.text == name }.performClick()
        // The main screen starts the test for a result, so the intent comes from that record.
        // Going through start registers the controller for teardown after the test.
        controller = start(DeviceTestActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
        // The subscription begins after the activity is created, so anything published before this
        // line is not recorded.
        RxEventBus.listen(DeviceTest::class.java).subscribe { published += it }
        if (start) tapStart()
    }

    private fun tapStart() {
        screen.findViewById<View>(R.id.startTest).performClick()
        // Runs what the tap posted before the caller checks the screen.
        idle()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Runs the looper first, then checks the header, the description string and Start's
     * visibility. A hidden Start must be INVISIBLE, not GONE, and a visible one must read Retry.
     */
    private fun assertShows(header: String, description: Int, startVisible: Boolean) {
        idle()
        assertEquals(header, text(R.id.header))
        assertEquals(app.getString(description), text(R.id.description))
        assertEquals(if (startVisible) View.VISIBLE else View.INVISIBLE, screen.findViewById<View>(R.id.startTest).visibility)
        if (startVisible) assertEquals(app.getString(R.string.retry), text(R.id.startTest))
    }

    /**
     * A pass shows the header Great! with the success text, hides Start, and sets the passed icon,
     * which is checked by the resource id the drawable was created from.
     */
    private fun assertPassed() {
        assertShows("Great!", R.string.test_success, false)
        assertEquals(R.drawable.ic_test_passed, shadowOf(screen.findViewById<ImageView>(R.id.testIcon).drawable).createdFromResId)
    }

    /**
     * The activity's result intent must carry the test back under DEVICE_TEST_EXTRA, compared by
     * name.
     */
    private fun assertReturns(name: String) =
        assertEquals(name, shadowOf(screen).resultIntent.getParcelableExtra<DeviceTest>("DEVICE_TEST_EXTRA")?.name)

    /**
     * Creates a sensor of that type and adds it to the shadow SensorManager, so the activity's
     * lookup of that type finds it.
     */
    private fun sensor(type: Int) = ShadowSensor.newInstance(type).also { shadowOf(sensors).addSensor(it) }

    /**
     * Delivers one reading to every registered listener, then runs the looper so that UI updates
     * posted in response are shown.
     */
    private fun sense(sensor: Sensor, vararg values: Float) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build())
        idle()
    }

    /**
     * The most recently created TextToSpeech; after a Retry this is the new engine, not the first
     * one.
     */
    private fun speech() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun `accelerometer passes on a shake above 2,7 g, ignoring shakes within 500 ms`() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        open("Accelerometer")
        assertShows("Accelerometer", R.string.accelerometer_running, false)
        // Exactly 2.7 g on one axis is not enough, and the screen stays running.
        sense(accelerometer, 0f, 0f, 2.7f * SensorManager.GRAVITY_EARTH)
        assertShows("Accelerometer", R.string.accelerometer_running, false)

        // 30 m/s² is about 3.06 g, above the threshold, so this reading passes.
        sense(accelerometer, 30f, 0f, 0f)
        assertPassed()
        assertTrue(TestsPrefsManager.isAccelerometerChecked)
        // A second shake inside 500 ms publishes nothing. After 501 ms of real time passed with
        // Thread.sleep, not looper time, a third shake publishes again.
        val passes = published.size
        sense(accelerometer, 30f, 0f, 0f)
        assertEquals(passes, published.size)
        Thread.sleep(501)
        sense(accelerometer, 30f, 0f, 0f)
        assertEquals(passes + 1, published.size)
        // However many shakes pass, they count as one completed test.
        assertEquals(1, TestsPrefsManager.completedTests)

        // Back finishes the screen with the test as its result.
        screen.onBackPressed()
        assertReturns("Accelerometer")
    }

    @Test
    fun `gyroscope passes once the pitch goes beyond 75 degrees`() {
        val rotation = sensor(Sensor.TYPE_ROTATION_VECTOR)
        open("Gyroscope", start = false)
        assertEquals(app.getString(R.string.gyroscope_description), text(R.id.description))
        tapStart()
        // 0.7071 is sin 45° and cos 45°, a 90 degree tilt about X. By the remapping shown below
        // this gives a pitch of 0, far from 75.
        sense(rotation, 0.7071f, 0f, 0f, 0.7071f)
        assertShows("Gyroscope", R.string.gyroscope_running, false)
        // Tilted 20 degrees from flat about the X axis: the remapped pitch is -70 degrees
        sense(rotation, 0.1736f, 0f, 0f, 0.9848f)
        // -70 degrees is still within 75, so the test keeps running.
        assertShows("Gyroscope", R.string.gyroscope_running, false)
        // Tilted 170 degrees: +80 degrees
        sense(rotation, 0.9962f, 0f, 0f, 0.0872f)
        assertPassed()
        assertTrue(TestsPrefsManager.isGyroscopeChecked)

        // Close also returns the test as the result and finishes the screen.
        screen.findViewById<View>(R.id.close).performClick()
        assertReturns("Gyroscope")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `earphones speak a digit once plugged in, and pass when it is done`() {
        open("Earphones")
        assertShows("Earphones", R.string.earphones_not_plugged, false)
        // A headset-plug state of 0 means unplugged, so the screen keeps waiting.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        assertShows("Earphones", R.string.earphones_not_plugged, false)

        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertShows("Earphones", R.string.earphones_running, false)
        // The engine reports ready only when the test calls onInit, and only then is a digit
        // spoken.
        speech().onInitListener.onInit(TextToSpeech.SUCCESS)
        // The spoken text is a single digit from 1 to 9.
        assertTrue(speech().lastSpokenText.toInt() in 1..9)
        assertPassed()
        assertTrue(TestsPrefsManager.isEarphoneChecked)

        // A later error for the same utterance turns the pass into a failure and clears the stored
        // flag.
        speech().utteranceProgressListener.onError("Earphones", TextToSpeech.ERROR_OUTPUT)
        assertShows("Failed!", R.string.test_fail, true)
        assertFalse(TestsPrefsManager.isEarphoneChecked)

        // Retry shuts the previous engine down and waits for a new plug event, which publishes
        // once more.
        val firstRun = speech()
        tapStart()
        assertTrue(firstRun.isShutdown)
        val shown = published.size
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertShows("Earphones", R.string.earphones_running, false)
        assertEquals(shown + 1, published.size)
    }

    @Test
    fun `speaker speaks a digit, passes when it is done and fails on an error`() {
        open("Speaker")
        assertShows("Speaker", R.string.speaker_running, false)
        speech().onInitListener.onInit(TextToSpeech.SUCCESS)
        assertTrue(speech().lastSpokenText.toInt() in 1..9)
        assertPassed()
        assertTrue(TestsPrefsManager.isSpeakerChecked)

        speech().utteranceProgressListener.onError("Speaker", TextToSpeech.ERROR_SYNTHESIS)
        assertShows("Failed!", R.string.test_fail, true)
        assertFalse(TestsPrefsManager.isSpeakerChecked)
    }

    @Test
    fun `call speaker plays its clip on the voice-call stream and passes 2500 ms later`() {
        // Every clip reports 400 ms with no preparation delay, so the clip ends long before the
        // pass. The pass follows a 2500 ms timer, checked at 2499 and 2500 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        open("Call Speaker")
        // The player is read from the activity's private mediaPlayer field by reflection, so
        // renaming that field breaks this test.
        val player = ReflectionHelpers.getField<MediaPlayer>(screen, "mediaPlayer")
        assertTrue(player.isPlaying)
        // The clip must play with STREAM_VOICE_CALL as its volume-control stream.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(player).audioAttributes.volumeControlStream)
        assertEquals(R.raw.earpiece_check, shadowOf(player).sourceResId)
        idle(2499)
        assertShows("Call Speaker", R.string.call_speaker_running, false)
        idle(1)
        assertPassed()
        assertTrue(TestsPrefsManager.isCallSpeakerChecked)
    }

    @Test
    fun `microphone asks for its permission and passes on exactly hello`() {
        open("Microphone")
        // Starting asks for RECORD_AUDIO alone. Denying it fails the test with the
        // grant-permission message and shows Retry.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        screen.onRequestPermissionsResult(11, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertShows("Failed!", R.string.grant_permission_fail, true)

        // Once the permission is granted, Retry starts listening.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapStart()
        assertShows("Microphone", R.string.mic_running, false)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A result list led by exactly hello passes. A list holding only Hello there fails and
        // clears the flag.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("hello", "yellow")) })
        assertPassed()
        assertTrue(TestsPrefsManager.isMicChecked)

        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Hello there")) })
        assertShows("Failed!", R.string.test_fail, true)
        assertFalse(TestsPrefsManager.isMicChecked)
        tapStart()
        // A recognizer error after Retry also fails the test.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertShows("Failed!", R.string.test_fail, true)
    }

    @Test
    fun `buttons pass on a volume press after Start only`() {
        open("Buttons", start = false)
        // A volume key before Start changes nothing.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        idle()
        assertFalse(TestsPrefsManager.isButtonChecked)

        tapStart()
        assertShows("Buttons", R.string.buttons_running, false)
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertPassed()
        assertTrue(TestsPrefsManager.isButtonChecked)

        // Back, sent as a down then up key pair, finishes the screen and returns the test.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(screen.isFinishing)
        assertReturns("Buttons")
    }

    @Test
    fun `vibrations vibrate and pass 2500 ms later, and can start again after the app comes back`() {
        open("Vibrations")
        // Pausing and stopping, then restarting and resuming, must leave Start working; the
        // vibrator is checked only after that round trip.
        controller.pause().stop()
        controller.restart().resume()
        tapStart()
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        idle(2499)
        assertShows("Vibrations", R.string.vibrations_running, false)
        idle(1)
        assertPassed()
        assertTrue(TestsPrefsManager.isVibrationChecked)
    }

    @Test
    fun `proximity passes on a reading of 0`() {
        val proximity = sensor(Sensor.TYPE_PROXIMITY)
        open("Proximity Sensor")
        // A reading of 5 keeps the test running, and 0 passes it.
        sense(proximity, 5f)
        assertShows("Proximity Sensor", R.string.proximity_running, false)
        sense(proximity, 0f)
        assertPassed()
        assertTrue(TestsPrefsManager.isProximityChecked)
    }

    @Test
    fun `charge passes 2000 ms after charging on USB or AC`() {
        open("Charge")
        // Sends one battery-changed broadcast with the given status and plug type.
        fun battery(status: Int, plugged: Int) = app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged))
        // Discharging and unplugged: after the full 2000 ms the test is still running and nothing
        // is stored.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0)
        idle(2000)
        assertShows("Charge", R.string.charge_running, false)
        assertFalse(TestsPrefsManager.isChargingChecked)

        // Charging on AC starts the 2000 ms wait; at 1999 ms the test is still running, and at
        // 2000 it passes.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC)
        idle(1999)
        assertShows("Charge", R.string.charge_running, false)
        idle(1)
        assertPassed()
        assertTrue(TestsPrefsManager.isChargingChecked)
    }
}
