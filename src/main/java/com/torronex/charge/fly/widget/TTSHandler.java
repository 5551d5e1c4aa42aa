/*
 * Holds one TextToSpeech engine for spoken prompts. init must run before speak does anything, and
 * the language is set to Chinese only when the engine reports a successful start.
 */
package com.torronex.charge.fly.widget;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音提示（系统 TextToSpeech，中文）
 */
public class TTSHandler implements TextToSpeech.OnInitListener {

    private static volatile TTSHandler instance;
    private TextToSpeech textToSpeech;

    private TTSHandler() {
    }

    public static TTSHandler getInstance() {
        if (instance == null) {
            synchronized (TTSHandler.class) {
                if (instance == null) {
                    instance = new TTSHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The engine starts asynchronously and reports back through onInit; calling init again
        // replaces the engine.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.CHINESE);
        }
    }

    public void speak(String text) {
        if (textToSpeech != null) {
            // QUEUE_FLUSH cuts off any prompt still speaking. The text itself serves as the
            // utterance id.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }
}
