package com.zenrelio.keyboard.app.main.permissions.dialog;

import android.Manifest;

/**
 * Started by the keyboard's voice typing (VoiceTypingView) when speech recognition lacks the microphone permission.
 * Asks for {@link Manifest.permission#RECORD_AUDIO}.
 */
public class SetupRecordAudioActivity extends PermissionRequestActivity {

    @Override
    protected String permission() {
        return Manifest.permission.RECORD_AUDIO;
    }
}
