/*
 * Implements RecognitionListener with empty bodies for the nine callbacks shown. None keeps state
 * or calls another, so the recognizer may call them in any order, and a subclass handles only the
 * events it cares about.
 */
package com.lansator.diagnostix.listener

import android.os.Bundle
import android.speech.RecognitionListener

/**
 * Every callback does nothing, so subclasses override only the ones they need.
 */
abstract class VoiceListener : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {
    }

    override fun onBeginningOfSpeech() {
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    override fun onBufferReceived(buffer: ByteArray?) {
    }

    override fun onEndOfSpeech() {
    }

    override fun onError(error: Int) {
    }

    override fun onResults(results: Bundle?) {
    }

    override fun onPartialResults(partialResults: Bundle?) {
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
    }
}
