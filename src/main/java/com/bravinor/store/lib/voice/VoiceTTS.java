/*
 * Keeps one process-wide TextToSpeech behind getInstance; the locale is fixed at construction,
 * applied in onInit once the engine succeeds, and Speak either flushes the engine's queue with the
 * new text or holds it in pending until then.
 */
package com.bravinor.store.lib.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks texts through Android's TextToSpeech in the app's language (codes as
 * Utils.getSystemLanguage: 0 Chinese, 1 English, 2 Japanese, 3 Korean). Texts given before the
 * engine is ready are spoken once it is.
 */
public class VoiceTTS implements TextToSpeech.OnInitListener {
    private static VoiceTTS instance;
    private final TextToSpeech tts;
    private final Locale locale;
    private boolean ready;
    private String pending;

    private VoiceTTS(Context context, int language) {
        // Any code outside 1 to 3 falls back to Chinese, e.g. 7 gives Locale.CHINESE.
        switch (language) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.JAPANESE;
                break;
            case 3:
                locale = Locale.KOREAN;
                break;
            default:
                locale = Locale.CHINESE;
                break;
        }
        // The application context is used so the singleton does not keep an Activity alive.
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    /**
     * synchronized so two threads cannot both build an engine; context and language only count on
     * the first call, and later calls get that same instance whatever language they pass.
     */
    public static synchronized VoiceTTS getInstance(Context context, int language) {
        if (instance == null) {
            instance = new VoiceTTS(context, language);
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(locale);
            ready = true;
            if (pending != null) {
                Speak(pending);
                pending = null;
            }
        }
    }

    /** Speaks text at once, cutting off what is being spoken. */
    public void Speak(String text) {
        if (text == null) return;
        if (!ready) {
            // Only the latest text waits; texts given earlier before init are replaced.
            pending = text;
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "voice");
    }
}
