package com.garvevex.utils

import android.speech.tts.TextToSpeech
import com.altelin.Ktx

/**
 * 语音播报
 *
 * Speaks texts with the platform TextToSpeech, made on first use. Texts that arrive before its
 * onInit succeeds wait in pending and are spoken, in order, once it does.
 */
object KeyboardPlayUtil {

    private var tts: TextToSpeech? = null
    /** The engine's onInit status; null while it is starting. */
    private var status: Int? = null
    private val pending = ArrayList<String>()

    @Synchronized
    fun keyboardPlay(text: String?) {
        pending.add(text ?: return)
        // An engine whose start failed is replaced by a new one.
        if (tts == null || status == TextToSpeech.ERROR) {
            tts?.shutdown()
            status = null
            tts = TextToSpeech(Ktx.app) { onInit(it) }
        }
        speakPending()
    }

    /** A failed start drops the texts that waited for it. */
    @Synchronized
    private fun onInit(initStatus: Int) {
        status = initStatus
        if (initStatus == TextToSpeech.SUCCESS) speakPending() else pending.clear()
    }

    private fun speakPending() {
        val engine = tts ?: return
        if (status != TextToSpeech.SUCCESS) return
        pending.forEach { engine.speak(it, TextToSpeech.QUEUE_ADD, null, null) }
        pending.clear()
    }
}
