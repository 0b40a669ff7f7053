/*
 * Wraps a TextToSpeech engine that starts asynchronously: speakMsg adds text to the engine's
 * queue, or before onInit reports success parks it in pending, which onInit then speaks.
 */
package com.bravinor.store.lib.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The voice of the Chinese and English interface (the Baidu engine's part): speaks through
 * Android's TextToSpeech in the device's language, one message after another.
 */
public class BaiduTTSNotification implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private boolean ready;
    /**
     * Holds one message only: each call before the engine is ready replaces the last, so only the
     * latest is spoken once onInit succeeds.
     */
    private String pending;

    public BaiduTTSNotification(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // ready is set first so the speakMsg call below reaches the engine instead of parking
            // the message again.
            ready = true;
            if (pending != null) {
                speakMsg(pending);
                pending = null;
            }
        }
    }

    /** Queues msg behind what is being spoken. */
    public void speakMsg(String msg) {
        if (msg == null) return;
        if (!ready) {
            pending = msg;
            return;
        }
        tts.speak(msg, TextToSpeech.QUEUE_ADD, null, "notification");
    }
}
