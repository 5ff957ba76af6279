/*
 * Derives group results from the per-test flags in TestsPrefsManager and builds the Motion, Sound
 * and Hardware categories for the test list, each with its DeviceTest entries, icon and color.
 * isDeviceFullyChecked writes the three group flags back to the prefs and emits the stored
 * fully-checked flag. fetchCategories chains that call before getCategories, so the categories
 * read fresh group flags. Both public fetches do their work on io threads and post results to
 * LiveData on the main thread. Test state lives in TestsPrefsManager; the ViewModel holds only the
 * two LiveData fields and a CompositeDisposable.
 */
package com.lansator.diagnostix.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lansator.diagnostix.R
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.model.TestCategory
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DeviceCategoriesViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Receives the category list built by fetchCategories; sharedPrefsLiveData receives the
     * fully-checked flag from getSharedPrefsStatus.
     */
    val testsLiveData = MutableLiveData<List<TestCategory>>()
    val sharedPrefsLiveData = MutableLiveData<Boolean>()
    private val disposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops pending io work from setting either LiveData once the ViewModel is
        // cleared.
        disposable.clear()
    }

    fun fetchCategories() {
        // flatMap calls getCategories only after isDeviceFullyChecked has written the group flags
        // and emitted. The emitted fully-checked value itself is dropped.
        disposable.add(
            isDeviceFullyChecked().flatMap { getCategories() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    testsLiveData.value = it
                }
        )
    }

    /**
     * This also writes the group flags that getCategories reads. Both calls run on io threads in no
     * set order, so fetchCategories writes the flags again itself before it builds the categories.
     */
    fun getSharedPrefsStatus() {
        disposable.add(
            isDeviceFullyChecked()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    sharedPrefsLiveData.value = it
                }
        )
    }

    private fun isDeviceFullyChecked(): Single<Boolean> {
        // The body runs at subscription, on the io thread the caller picks. A group counts as
        // checked only when all of its tests are. For example, Sound needs earphone, speaker, call
        // speaker and mic all true, and a single false leaves isSoundChecked false.
        return Single.create { emitter ->
            TestsPrefsManager.isMotionChecked = TestsPrefsManager.isAccelerometerChecked && TestsPrefsManager.isGyroscopeChecked
            TestsPrefsManager.isSoundChecked = TestsPrefsManager.isEarphoneChecked && TestsPrefsManager.isSpeakerChecked && TestsPrefsManager.isCallSpeakerChecked && TestsPrefsManager.isMicChecked
            TestsPrefsManager.isHardwareChecked = TestsPrefsManager.isButtonChecked && TestsPrefsManager.isVibrationChecked && TestsPrefsManager.isProximityChecked && TestsPrefsManager.isChargingChecked
            // The emitted value is whatever the prefs hold for isDeviceFullyChecked; the group
            // flags written above are not combined into it here.
            if (TestsPrefsManager.isDeviceFullyChecked) {
                emitter.onSuccess(true)
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    /**
     * The category getters read the group flags when the Single runs, not when this method
     * returns, so the list reflects the prefs at subscription time.
     */
    private fun getCategories(): Single<List<TestCategory>> {
        val categoryList = mutableListOf<TestCategory>()
        categoryList.clear()
        return Single.create { emitter ->
            categoryList.add(getMotionCategory())
            categoryList.add(getSoundCategory())
            categoryList.add(getHardwareCategory())
            emitter.onSuccess(categoryList)
        }
    }

    /**
     * The status text and checked state come from isTouchscreenChecked alone, and the category
     * holds a single Touchscreen test.
     */
    private fun getDisplayCategory(): TestCategory {
        return TestCategory(
            "Display",
            if (!TestsPrefsManager.isTouchscreenChecked) "Not Checked" else "Checked",
            getDisplayTests(),
            TestsPrefsManager.isTouchscreenChecked,
            false, R.drawable.ic_swipe, R.color.colorOrangeAlpha
        )
    }

    /**
     * This reads isMotionChecked, which isDeviceFullyChecked refreshes, so the status is current
     * only after that has run.
     */
    private fun getMotionCategory() = TestCategory(
        "Motion",
        if (!TestsPrefsManager.isMotionChecked) "Not Checked" else "Checked",
        getMotionTests(),
        TestsPrefsManager.isMotionChecked,
        false, R.drawable.ic_motion, R.color.colorPinkAlpha
    )

    private fun getSoundCategory() = TestCategory(
        "Sound",
        if (!TestsPrefsManager.isSoundChecked) "Not Checked" else "Checked",
        getSoundTests(),
        TestsPrefsManager.isSoundChecked,
        false, R.drawable.ic_sound, R.color.colorGreenAlpha
    )


    private fun getHardwareCategory() = TestCategory(
        "Hardware",
        if (!TestsPrefsManager.isHardwareChecked) "Not Checked" else "Checked",
        getHardwareTests(),
        TestsPrefsManager.isHardwareChecked,
        false, R.drawable.ic_hardware, R.color.colorOrangeAlpha
    )

    private fun getDisplayTests(): List<DeviceTest> {
        val displayTest = mutableListOf<DeviceTest>()
        displayTest.clear()
        displayTest.add(
            DeviceTest(
                "Touchscreen",
                TestsPrefsManager.isTouchscreenChecked,
                stringFromResource(R.string.screen_description)
                )
        )
        return displayTest
    }

    /**
     * Each entry carries a name, its pref flag, description text, a test icon and running text;
     * the texts are read from resources when the list is built.
     */
    private fun getMotionTests(): List<DeviceTest> {
        val motionTest = mutableListOf<DeviceTest>()
        motionTest.clear()
        motionTest.add(
            DeviceTest(
                "Accelerometer",
                TestsPrefsManager.isAccelerometerChecked,
                stringFromResource(R.string.accelerometer_description),
                R.drawable.ic_accelerometer_test,
                stringFromResource(R.string.accelerometer_running)
            )
        )
        motionTest.add(
            DeviceTest(
                "Gyroscope",
                TestsPrefsManager.isGyroscopeChecked,
                stringFromResource(R.string.gyroscope_description),
                R.drawable.ic_gyro_test,
                stringFromResource(R.string.gyroscope_running)
            )
        )
        return motionTest
    }

    private fun getSoundTests(): List<DeviceTest> {
        val soundTest = mutableListOf<DeviceTest>()
        soundTest.clear()
        soundTest.add(
            DeviceTest(
                "Earphones",
                TestsPrefsManager.isEarphoneChecked,
                stringFromResource(R.string.earphones_description),
                R.drawable.ic_earphones_test,
                stringFromResource(R.string.earphones_running)
            )
        )
        soundTest.add(
            DeviceTest(
                "Speaker",
                TestsPrefsManager.isSpeakerChecked,
                stringFromResource(R.string.speaker_description),
                R.drawable.ic_speaker_test,
                stringFromResource(R.string.speaker_running)
            )
        )
        // Call Speaker reuses the icon of the plain speaker test.
        soundTest.add(
            DeviceTest(
                "Call Speaker",
                TestsPrefsManager.isCallSpeakerChecked,
                stringFromResource(R.string.call_speaker_description),
                R.drawable.ic_speaker_test,
                stringFromResource(R.string.call_speaker_running)
            )
        )
        soundTest.add(
            DeviceTest(
                "Microphone",
                TestsPrefsManager.isMicChecked,
                stringFromResource(R.string.mic_description),
                R.drawable.ic_mic_test,
                stringFromResource(R.string.mic_running)
            )
        )
        return soundTest
    }

    /**
     * The order of the entries here sets the order of the buttons in this category's grid, since
     * the view holder adds them one by one.
     */
    private fun getHardwareTests(): List<DeviceTest> {
        val hardwareTest = mutableListOf<DeviceTest>()
        hardwareTest.clear()
        hardwareTest.add(
            DeviceTest(
                "Buttons",
                TestsPrefsManager.isButtonChecked,
                stringFromResource(R.string.buttons_description),
                R.drawable.ic_buttons_test,
                stringFromResource(R.string.buttons_running)
            )
        )
        hardwareTest.add(
            DeviceTest(
                "Vibrations",
                TestsPrefsManager.isVibrationChecked,
                stringFromResource(R.string.vibrations_description),
                R.drawable.ic_vibration_test,
                stringFromResource(R.string.vibrations_running)
            )
        )
        hardwareTest.add(
            DeviceTest(
                "Proximity Sensor",
                TestsPrefsManager.isProximityChecked,
                stringFromResource(R.string.proximity_description),
                R.drawable.ic_proximity_test,
                stringFromResource(R.string.proximity_running)
            )
        )
        hardwareTest.add(
            DeviceTest(
                "Charge",
                TestsPrefsManager.isChargingChecked,
                stringFromResource(R.string.charge_description),
                R.drawable.ic_charge_test,
                stringFromResource(R.string.charge_running)
            )
        )
        return hardwareTest
    }

}
