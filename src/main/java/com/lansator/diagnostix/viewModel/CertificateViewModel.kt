/*
 * Builds a test certificate off the main thread and publishes it through certificateLiveData.
 * fetchCertificate subscribes to a Single that reads the per-test flags and the completed-test
 * count from TestsPrefsManager. It turns the percentage into a result title and wraps both, with
 * the report date, in a TestCertificate. Subscriptions go into a CompositeDisposable that
 * onCleared empties.
 */
package com.lansator.diagnostix.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lansator.diagnostix.R
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.model.TestCertificate
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CertificateViewModel(application: Application) : AndroidViewModel(application) {

    var certificateLiveData = MutableLiveData<TestCertificate>()
    var disposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops a pending build from setting the LiveData after the ViewModel is
        // gone.
        disposable.clear()
    }

    fun fetchCertificate(reportDate: String) {
        // The Single runs on an io thread and is observed on the main thread, where setting
        // LiveData.value is allowed.
        disposable.add(
            getCertificateData(reportDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    certificateLiveData.value = it
                }
        )
    }

    private fun getCertificateData(reportDate: String): Single<TestCertificate> {
        return Single.create { emitter ->
            val resultTitle =
                when (completionPercentage) {
                    // For example, 7 completed tests give 70, which falls in 26..75 and picks
                    // certificate_good. Any value outside 0..100 gets an empty title.
                    0 -> stringFromResource(R.string.certificate_none)
                    in 1..25 -> stringFromResource(R.string.certificate_bad)
                    in 26..75 -> stringFromResource(R.string.certificate_good)
                    in 76..99 -> stringFromResource(R.string.certificate_great)
                    100 -> stringFromResource(R.string.certificate_perfect)
                    else -> ""
                }
            emitter.onSuccess(
                TestCertificate(
                    resultTitle,
                    reportDate,
                    completionPercentage,
                    testsList
                )
            )
        }
    }

    /**
     * This is a getter, so the list is rebuilt and its flags are reread from the prefs on each
     * access.
     */
    private val testsList: List<DeviceTest>
        get() = arrayListOf(
            DeviceTest("Accelerometer", TestsPrefsManager.isAccelerometerChecked),
            DeviceTest("Gyroscope", TestsPrefsManager.isGyroscopeChecked),
            DeviceTest("Earphones", TestsPrefsManager.isEarphoneChecked),
            DeviceTest("Speaker", TestsPrefsManager.isSpeakerChecked),
            DeviceTest("Call Speaker", TestsPrefsManager.isCallSpeakerChecked),
            DeviceTest("Microphone", TestsPrefsManager.isMicChecked),
            DeviceTest("Buttons", TestsPrefsManager.isButtonChecked),
            DeviceTest("Vibrations", TestsPrefsManager.isVibrationChecked),
            DeviceTest("Proximity Sensor", TestsPrefsManager.isProximityChecked),
            DeviceTest("Charge", TestsPrefsManager.isChargingChecked)
        )

    private val completionPercentage: Int
        get() {
            val testCount = testsList.size.toFloat()
            // The count comes from completedTests, not from the flags in testsList; only the list
            // size of 10 is used. For example, 3 completed gives 300 / 10.0 = 30.
            return (TestsPrefsManager.completedTests * 100 / testCount).toInt()
        }

}
