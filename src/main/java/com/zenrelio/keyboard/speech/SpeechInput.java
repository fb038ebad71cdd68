/*
 * Wraps the platform SpeechRecognizer for free-form dictation and forwards its callbacks to a
 * SettingChangeListener. The constructor builds one reusable recognition intent that asks for up
 * to five results in the current language, and creates the recognizer from the application
 * context. start and stop only begin and end listening with that intent. Recognized text reaches
 * the listener through onTextSelected, and error codes reach it through onValueSelected.
 */
package com.zenrelio.keyboard.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.inputmethod.listeners.SettingChangeListener;

import java.util.ArrayList;

public class SpeechInput {

    private final SettingChangeListener listener;
    private final Intent intent;
    private final SpeechRecognizer recognizer;
    private String language = "en-US";

    public SpeechInput(SettingChangeListener listener) {
        this.listener = listener;
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, RedrawApplication.getContext().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer = SpeechRecognizer.createSpeechRecognizer(RedrawApplication.getContext());
        // Readiness is forwarded as onCancel, end of speech as onClose, and each loudness change
        // in decibels as onScaleChanged. The beginning-of-speech, buffer, partial-result and event
        // callbacks do nothing.
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                listener.onCancel();
            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {
                listener.onScaleChanged(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                listener.onClose();
            }

            @Override
            public void onError(int error) {

                listener.onValueSelected(error);
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> matches = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                // matches are the return values of speech recognition engine
                if (matches != null) {
                    // Only the first match is passed on, and a bundle without a results list
                    // produces no callback.
                    listener.onTextSelected(matches.get(0));
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        });
    }

    public void start() {
        recognizer.startListening(intent);
    }

    public void stop() {
        recognizer.stopListening();
    }

    /**
     * IETF language tag, for example en-US.
     * @param language The IETF language tag
     */
    public void setLanguage(String language) {
        this.language = language;
        // The intent extra must be replaced too, because start reuses this intent, so a new
        // language applies from the next start call.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
    }
}
