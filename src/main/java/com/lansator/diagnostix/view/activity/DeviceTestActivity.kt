/*
 * Runs one hardware check on the device, chosen by the DeviceTest passed in the intent, and shows
 * its progress and outcome on one screen. onCreate reads the test, setViews fills the views and
 * subscribes to DeviceTest events on RxEventBus, and the Start button calls startTests, which
 * dispatches on the test's name. Each check, or a helper class it registers, ends by publishing a
 * DeviceTest on the bus, and observeTestChange renders it, offering Retry on a failure text.
 * stopTests releases the resources of that same name, so the name strings in both switches must
 * match. onStop disposes the subscription and stops the test, and onRestart subscribes again; back
 * and close return the received test as the result.
 */
package com.lansator.diagnostix.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.AppConstants
import com.lansator.diagnostix.constants.TestsConstants
import com.lansator.diagnostix.databinding.ActivityDeviceTestBinding
import com.lansator.diagnostix.listener.TextToSpeechListener
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.tests.ChargingStatusReceiver
import com.lansator.diagnostix.tests.DeviceShakeSensor
import com.lansator.diagnostix.tests.EarphonePlugReceiver
import com.lansator.diagnostix.tests.GyroscopeSensor
import com.lansator.diagnostix.tests.ProximitySensorReceiver
import com.lansator.diagnostix.tests.VoiceRecognizer
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.areAllPermissionsGranted
import com.lansator.diagnostix.util.drawableFromResource
import com.lansator.diagnostix.util.requestRemainingPermissions
import com.lansator.diagnostix.util.stringFromResource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class DeviceTestActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    /**
     * Passed to requestRemainingPermissions when the Microphone test lacks RECORD_AUDIO.
     */
    private val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    private lateinit var binding: ActivityDeviceTestBinding
    private lateinit var voiceRecognizer: VoiceRecognizer
    private lateinit var accelerometerSensor: DeviceShakeSensor
    private lateinit var chargeReceiver: ChargingStatusReceiver
    private lateinit var gyroscopeSensor: GyroscopeSensor
    private lateinit var proximitySensorReceiver: ProximitySensorReceiver
    private lateinit var vibrator: Vibrator
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var sensorManager: SensorManager
    /**
     * Set by observeTestChange, disposed in onStop and replaced in onRestart, so only one
     * subscription is live while the screen is visible.
     */
    private lateinit var deviceTestEvent: Disposable
    /**
     * Nullable because only setEarphones creates it, and stopTests disposes it through a safe
     * call.
     */
    private var earphonePlugEvent: Disposable? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed success posts of Vibrations and Call Speaker run there.
     */
    private val handler = Handler()
    private lateinit var earphonePlugReceiver: EarphonePlugReceiver
    private lateinit var deviceTest: DeviceTest
    /**
     * onRestart compares the shown description with this one's to decide whether Start comes back.
     */
    private var testSuccess: DeviceTest = TestsConstants.testSuccess
    private var textToSpeech: TextToSpeech? = null
    /**
     * Last plug state from earphone events; onInit passes it so the Earphones test speaks only
     * once a headset is in.
     */
    private var isHeadphonesPlugged: Boolean = false
    /**
     * Gates onKeyDown so that volume presses count only after Start in the Buttons test.
     */
    private var isRunning: Boolean = false

    init {
        // Gives the field a value before onCreate, and keeps it when the activity has no intent.
        deviceTest = DeviceTest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_test)
        if (intent != null) {
            // A missing extra throws here, so the screen cannot start without a test to run.
            deviceTest = intent.getParcelableExtra("DEVICE_TEST_EXTRA") ?: throw NullPointerException()
        }
        setViews()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the Microphone test with every permission granted goes on. A denial, or any other
        // test name, publishes a failure whose grant_permission_fail description makes
        // observeTestChange show Retry.
        if (deviceTest.name == "Microphone" && areAllPermissionsGranted(grantResults)) {
            setMicrophone()
        } else {
            RxEventBus.publish(
                DeviceTest(
                    "Failed!",
                    description = stringFromResource(R.string.grant_permission_fail),
                    testIconResId = R.drawable.ic_retry
                )
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (deviceTest.name == "Buttons" && isRunning) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                    // Either volume key passes the test, and each further press publishes success
                    // again.
                    RxEventBus.publish(TestsConstants.testSuccess)
                    TestsPrefsManager.isButtonChecked = true
                }
            }
        }
        // The superclass leaves volume keys unconsumed, so they still change the volume while the
        // press is recorded, and it tracks the back key so that its release goes back.
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        // Stops UI updates from the bus while the screen is not visible.
        deviceTestEvent.dispose()
        stopTests()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop ended the test and the subscription: listen again, and offer Start again unless
        // the test had passed.
        observeTestChange()
        // The text still shows the running or failure description unless a success arrived before
        // onStop.
        if (binding.description.text.toString() != testSuccess.description) {
            binding.startTest.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Same result as the close button, so both exits hand back the test in DEVICE_TEST_EXTRA.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("DEVICE_TEST_EXTRA", deviceTest)
        })
        super.onBackPressed()
    }

    /**
     * Called when a TextToSpeech engine built with this as listener is ready, for both the Speaker
     * and Earphones tests. On any status other than SUCCESS nothing is spoken or published.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            setTextToSpeech(deviceTest.name, isHeadphonesPlugged)
        }
    }

    private fun startTests() {
        binding.startTest.apply {
            visibility = View.INVISIBLE
        }
        // Replaces the test's description with its running text until a result event arrives.
        binding.description.text = deviceTest.runningTestDescription
        // Unknown names return without starting anything, although Start has already been hidden.
        when (deviceTest.name) {
            "Gyroscope" -> {
                setGyroscope()
            }
            "Earphones" -> {
                setEarphones()
            }
            "Microphone" -> {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The request code is not read back in onRequestPermissionsResult.
                    requestRemainingPermissions(this, permissions, AppConstants.PERMISSION_REQUEST_CODE)
                } else {
                    setMicrophone()
                }
            }

            "Vibrations" -> {
                vibrate()
            }

            "Speaker" -> {
                // A retry first shuts down the engine of the run before.
                stopTests()
                // Speaking starts in onInit once the engine reports that it is ready.
                textToSpeech = TextToSpeech(this, this)
            }

            "Call Speaker" -> {
                // The attributes set the voice-call stream before create() prepares the player,
                // so the clip comes from the earpiece.
                mediaPlayer = MediaPlayer.create(
                    this, R.raw.earpiece_check,
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build(),
                    AudioManager.AUDIO_SESSION_ID_GENERATE
                )
                mediaPlayer.start()
                // Success is recorded 2500 ms later and does not depend on playback finishing.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        RxEventBus.publish(testSuccess)
                        TestsPrefsManager.isCallSpeakerChecked = true
                    }
                }, 2500L)
            }

            "Accelerometer" -> {
                setAccelerometer()
            }

            "Buttons" -> {
                // The check itself runs in onKeyDown.
                isRunning = true
            }

            "Proximity Sensor" -> {
                // A new listener is registered on each Start, at SENSOR_DELAY_NORMAL rather than
                // the UI rate used by the other motion tests.
                proximitySensorReceiver = ProximitySensorReceiver()
                sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                sensorManager.registerListener(
                    proximitySensorReceiver, sensorManager.getDefaultSensor(
                        Sensor.TYPE_PROXIMITY
                    ), SensorManager.SENSOR_DELAY_NORMAL
                )
            }

            "Charge" -> {
                chargeReceiver = ChargingStatusReceiver()
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
                // battery state as soon as it is registered.
                registerReceiver(chargeReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            }

            else -> return
        }
    }

    /**
     * Releases only what the current test name uses. The catch covers fields never set and
     * receivers never registered. For example, leaving the Gyroscope screen before pressing Start
     * touches an uninitialized sensorManager, and the exception is only printed.
     */
    private fun stopTests() {
        try {
            when (deviceTest.name) {
                "Gyroscope" -> {
                    sensorManager.unregisterListener(gyroscopeSensor)
                }
                "Earphones" -> {
                    earphonePlugEvent?.dispose()
                    textToSpeech?.shutdown()
                    unregisterReceiver(earphonePlugReceiver)
                }
                "Microphone" -> {
                    voiceRecognizer.destroy()
                }
                "Vibrations" -> {
                    // A null token removes every pending runnable of this handler, including the
                    // delayed success post.
                    handler.removeCallbacksAndMessages(null)
                    vibrator.cancel()
                }
                "Speaker" -> {
                    textToSpeech?.shutdown()
                    // Cleared so that later safe calls skip the engine that has been shut down.
                    textToSpeech = null
                }
                "Call Speaker" -> {
                    handler.removeCallbacksAndMessages(null)
                    mediaPlayer.release()
                }
                "Accelerometer" -> {
                    sensorManager.unregisterListener(accelerometerSensor)
                }
                "Buttons" -> {
                    isRunning = false
                }

                "Proximity Sensor" -> {
                    sensorManager.unregisterListener(proximitySensorReceiver)
                }

                "Charge" -> {
                    unregisterReceiver(chargeReceiver)
                }

                else -> return
            }
        } catch (exception: Exception) {
            println("Unable to stop the test: $exception")
        }
    }

    private fun setEarphones() {
        // A retry first releases the receiver, subscription and engine of the run before.
        if (::earphonePlugReceiver.isInitialized) stopTests()
        // The receiver is presumed to publish plug events as a Pair, read below.
        earphonePlugReceiver = EarphonePlugReceiver()
        registerReceiver(earphonePlugReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        // Listens for Pair events, expected as plug state first and a DeviceTest result second.
        earphonePlugEvent = RxEventBus.listen(Pair::class.java).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                override fun accept(pair: Any) {
                    try {
                        // The cast is unchecked for the type arguments, so a Pair of other types
                        // fails here or on the next line and is only printed. The DeviceTest is
                        // forwarded so observeTestChange shows it.
                        RxEventBus.publish((pair as Pair<Any, Any>).second as DeviceTest)
                        isHeadphonesPlugged = pair.first as Boolean
                        if (isHeadphonesPlugged) {
                            // Each plug-in shuts down the engine before and builds a new one,
                            // whose onInit speaks a fresh digit.
                            textToSpeech?.shutdown()
                            textToSpeech = TextToSpeech(this@DeviceTestActivity, this@DeviceTestActivity)
                        }
                    } catch (exception: ClassCastException) {
                        println("Unable to cast $pair : $exception")
                    }
                }
            })
    }

    /**
     * Speaks a random digit from 1 to 9 for Earphones when a headset is plugged in, or for Speaker
     * always. QUEUE_FLUSH drops anything still queued.
     */
    private fun setTextToSpeech(testName: String, isEarphonePlugged: Boolean) {
        textToSpeech?.apply {
            setLanguage(Locale.getDefault())
            when (testName) {
                "Earphones" -> {
                    if (isEarphonePlugged) {
                        // The utterance id is the test name, which the listener reads back to set
                        // the matching preference flag.
                        speak(
                            (1..9).random().toString(),
                            TextToSpeech.QUEUE_FLUSH, null,
                            "Earphones"
                        )
                    }
                }
                "Speaker" -> {
                    speak(
                        (1..9).random().toString(),
                        TextToSpeech.QUEUE_FLUSH, null,
                        "Speaker"
                    )
                }
            }
            setOnUtteranceProgressListener(object : TextToSpeechListener() {
                override fun onDone(utteranceId: String?) {
                    utteranceId?.let {
                        when (utteranceId) {
                            "Earphones" -> TestsPrefsManager.isEarphoneChecked = true
                            "Speaker" -> TestsPrefsManager.isSpeakerChecked = true
                        }
                    }
                    // Published for any finished utterance, whatever its id, including null.
                    RxEventBus.publish(TestsConstants.testSuccess)
                }

                override fun onError(utteranceId: String?, errorCode: Int) {
                    utteranceId?.let {
                        when (it) {
                            "Earphones" -> TestsPrefsManager.isEarphoneChecked = false
                            "Speaker" -> TestsPrefsManager.isSpeakerChecked = false
                        }
                    }
                    // A speech error publishes the shared failure, whose description makes
                    // observeTestChange show Retry.
                    RxEventBus.publish(TestsConstants.testFail)
                }
            })
        }
    }

    private fun setMicrophone() {
        // A retry first destroys the recognizer of the run before.
        if (::voiceRecognizer.isInitialized) stopTests()
        // The recognizer is initialized before it starts listening.
        voiceRecognizer = VoiceRecognizer(this).apply {
            init()
            startListening()
        }
    }

    private fun setAccelerometer() {
        // A new listener object on each Start; sensorManager is the same field that the other
        // sensor tests use.
        accelerometerSensor = DeviceShakeSensor()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(
            accelerometerSensor,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun setGyroscope() {
        gyroscopeSensor = GyroscopeSensor()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The gyroscope test listens to the rotation-vector sensor, not the raw gyroscope.
        sensorManager.registerListener(
            gyroscopeSensor,
            sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
            SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun vibrate() {
        // Ten 500 ms entries alternate off and on, starting with an off delay, so the waveform
        // lasts 5000 ms with 2500 ms of vibration; -1 means no repeat.
        val pattern = LongArray(10)
        for (i in pattern.indices) {
            pattern[i] = 500L
        }
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Devices below Android O take the pattern directly instead of a VibrationEffect.
            vibrator.vibrate(pattern, -1)
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
        }
        // Success is posted after 2500 ms whether or not the vibration has finished. It is not
        // confirmed by the user, and stopping the screen before then cancels it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                RxEventBus.publish(testSuccess)
                TestsPrefsManager.isVibrationChecked = true
            }
        }, 2500L)
    }

    private fun setViews() {
        binding.apply {
            close.apply {
                // The close button returns the same result as back, then finishes.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        this@DeviceTestActivity.setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("DEVICE_TEST_EXTRA", deviceTest)
                        })
                        finish()
                    }
                })
            }
            header.text = deviceTest.name
            description.text = deviceTest.description
            // drawableFromResource resolves the test's icon id.
            testIcon.setImageDrawable(drawableFromResource(deviceTest.testIconResId))
            startTest.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Each tap, including Retry, runs the current test again.
                    startTests()
                }
            })
        }
        // Subscribed once here; later subscriptions come only from onRestart after onStop has
        // disposed this one.
        observeTestChange()
    }

    /**
     * Receives every DeviceTest published on the bus, from this screen or from the test helpers,
     * on the main thread. Calling it again without disposing first would leave the earlier
     * subscription running.
     */
    private fun observeTestChange() {
        deviceTestEvent = RxEventBus.listen(DeviceTest::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<DeviceTest> {
                override fun accept(test: DeviceTest) {
                    binding.apply {
                        // Each event overwrites the header, icon and description, so the name,
                        // icon and text of a result replace the test's own.
                        header.text = test.name
                        testIcon.setImageDrawable(drawableFromResource(test.testIconResId))
                        description.text = test.description

                        // The result is recognised by its description string. Only the generic
                        // failure or the permission failure shows Retry, and any other text,
                        // success included, hides the button.
                        if (test.description == stringFromResource(R.string.test_fail) ||
                            test.description == stringFromResource(R.string.grant_permission_fail)
                        ) {
                            startTest.visibility = View.VISIBLE
                            startTest.text = stringFromResource(R.string.retry)
                        } else {
                            startTest.visibility = View.INVISIBLE
                        }
                    }
                }
            })
    }
}
