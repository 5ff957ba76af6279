/*
 * Runs the microphone check through Android speech recognition. init() must be called first to
 * create the recognizer and its listener; startListening() then publishes a running test and
 * starts free-form recognition in US English. A first result of exactly "hello" stores and
 * publishes a pass, while any other result or an error stores false and publishes
 * TestsConstants.testFail. destroy() stops and releases the recognizer.
 */
package com.lansator.diagnostix.tests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import com.lansator.diagnostix.R
import com.lansator.diagnostix.constants.TestsConstants
import com.lansator.diagnostix.listener.VoiceListener
import com.lansator.diagnostix.model.DeviceTest
import com.lansator.diagnostix.util.RxEventBus
import com.lansator.diagnostix.util.TestsPrefsManager
import com.lansator.diagnostix.util.stringFromResource

class VoiceRecognizer(private val activity: Activity) {

    /**
     * Because this is lateinit, calling startListening or destroy before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var speechRecognizer: SpeechRecognizer
    private val failTest = TestsConstants.testFail
    private val successTest = TestsConstants.testSuccess

    fun init() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        speechRecognizer.setRecognitionListener(object : VoiceListener() {
            override fun onResults(results: Bundle?) {
                val voiceResults = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                // The match is exact and case-sensitive, so "Hello" or "hello there" fails, and a
                // null result list also fails.
                val recognized = voiceResults?.get(0) == "hello"
                TestsPrefsManager.isMicChecked = recognized
                RxEventBus.publish(if (recognized) successTest else failTest)
            }
            override fun onError(error: Int) {
                TestsPrefsManager.isMicChecked = false
                RxEventBus.publish(failTest)
            }
        })
    }

    fun startListening() {
        RxEventBus.publish(
            DeviceTest(
                type = "Microphone",
                passed = TestsPrefsManager.isMicChecked,
                status = R.string.mic_running.stringFromResource(),
                icon = R.drawable.ic_mic_test
            )
        )
        speechRecognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
        })
    }

    private fun stopListening() = speechRecognizer.stopListening()

    fun destroy() {
        stopListening()
        speechRecognizer.destroy()
    }

}
