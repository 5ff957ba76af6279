package com.lansator.diagnostix.listener

import android.speech.tts.UtteranceProgressListener

/**
 * Every callback does nothing, so subclasses override only the ones they need.
 */
abstract class TextToSpeechListener : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
    }

    override fun onDone(utteranceId: String?) {
    }

    @Deprecated("Deprecated in UtteranceProgressListener", ReplaceWith("onError(utteranceId, errorCode)"))
    override fun onError(utteranceId: String?) {
    }
}
