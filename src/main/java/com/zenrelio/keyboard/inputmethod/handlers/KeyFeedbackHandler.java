/*
 * Gives sound and vibration feedback for key presses. onInit must run first: it registers a
 * ringer-mode receiver, fetches the audio and vibrator services, builds a one-stream SoundPool and
 * subscribes to preference and sound-selection changes, and onDestroy releases the pool and the
 * receiver. loadSettings caches the settings in fields on each input start and on relevant
 * preference changes, and the selected sound file is reloaded into the pool on each start and on
 * each selection. The key callback a(x, repeat, accents) uses these fields to decide whether to
 * vibrate and which sound to play.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.sound.SoundFile;
import com.zenrelio.keyboard.sound.SoundManager;

public class KeyFeedbackHandler extends BaseInputHandler implements AppPreferences.PreferenceChangeCallback,
        SoundManager.SoundListener {

    private RingerModeReceiver receiver;

    private boolean needsSoundLoad = true;

    private boolean vibrationEnabled;
    private long vibrationDuration;
    /**
     * True only when sound is enabled in the preferences and the ringer is in normal mode; key
     * sounds play only while it is true.
     */
    private boolean silentMode;
    private float volume;

    private AudioManager audioManager;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Null when the selected sound file is empty, in which case the platform key-click effects
     * play instead.
     */
    private Integer soundId = null;

    public KeyFeedbackHandler(RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onInit() {
        receiver = new RingerModeReceiver();
        getContext2().registerReceiver(receiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

        this.audioManager = (AudioManager) getContext2().getSystemService(Context.AUDIO_SERVICE);

        this.vibrator = (Vibrator) getContext2().getSystemService(Context.VIBRATOR_SERVICE);

        soundPool = createSoundPool();

        AppPreferences.getInstance().addCallback(this);
        SoundManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        getContext2().unregisterReceiver(receiver);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        loadSettings();
        loadSoundEffect(true);
    }

    @Override
    public void a(int x, int repeat, boolean accents) {
        RedrawKeyboardView keyboardView = getService().getKeyboardHolder().getKeyboardView();
        // A view that reports feedback disabled stops all feedback; a missing view still allows
        // sound and plain vibration.
        if(keyboardView != null && keyboardView.isFeedbackDisabled()) return;

        // Repeated keys give feedback only on every other repeat; -5 is the delete key
        if(repeat > 0){
            // A repeating key -5 stays silent once the object reached through z().f reports
            // canDeleteCharacters() as false.
            if(x == -5 && !getService().z().f.canDeleteCharacters()) return;
            // Repeats 1, 3 and 5 give feedback; repeats 2 and 4 do not.
            if(repeat % 2 == 0) return;
        }
        // Vibration happens only on the first press, never on repeats.
        if(repeat == 0)
            hapticFeedback(keyboardView);
        playKeySound(x);
    }

    @Override
    public void onPreferenceChanged(int resId) {
        switch(resId){
            case R.string.pref_key_vibration:
            case R.string.pref_key_vibration_enabled:
            case R.string.pref_key_sound:
            case R.string.pref_key_sound_enabled:
                // The four vibration and sound keys share one reload; other keys change nothing,
                // and a new sound file arrives through onSoundSelected instead.
                loadSettings();
        }
    }

    public void onRingerModeChanged() {
        // Recomputed on every broadcast, so switching the ringer to vibrate or silent mutes key
        // sounds at once.
        this.silentMode = isSilentMode();
    }

    @Override
    public void onSoundSelected(SoundFile sound, int index) {
        loadSoundEffect(true);
    }

    private SoundPool createSoundPool() {
        if(Build.VERSION.SDK_INT < 21) {
            // Before API 21 the older constructor is used, with one stream on the music stream.
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        }

        // At most one stream, so only one key sound plays at a time.
        return new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setMaxStreams(1)
                .build();
    }

    private void loadSettings() {
        AppPreferences prefs = AppPreferences.getInstance();

        this.vibrationEnabled = prefs.isVibrationEnabled();
        this.vibrationDuration = prefs.getVibrateDuration();
        this.silentMode = isSilentMode();
        this.volume = prefs.getSoundVolume();
    }

    private void loadSoundEffect(boolean forceLoad){
        if(needsSoundLoad || forceLoad) {
            SoundFile sound = SoundManager.getInstance().getSelected();
            // Each load adds a new sample to the pool, and soundId switches to it.
            this.soundId = sound.isEmpty() ? null : soundPool.load(sound.getPath(), 1);
            needsSoundLoad = false;
        }
    }

    private boolean isSilentMode() {
        return audioManager != null && AppPreferences.getInstance().isSoundEnabled()
                && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
    }

    private void playKeySound(int primaryCode) {
        if (audioManager == null || !silentMode) {
            return;
        }

        if(soundId == null) {
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            // Codes -5, 10 and 32 map to the delete, return and space effects; any other code uses
            // the standard click.
            switch (primaryCode) {
                case -5:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 10:
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case 32:
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }
            audioManager.playSoundEffect(sound, volume);
        }else {
            // Same volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
        }
    }

    private void hapticFeedback(View view) {
        if(!vibrationEnabled)
            return;

        // A negative duration means the view's own haptic feedback is used
        if (vibrationDuration < 0L && view != null) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the view vibrate even when system touch feedback is
            // off.
            view.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
            return;
        }

        // A zero duration, or a negative one with no view, reaches vibrate, which ignores any
        // duration that is not positive.
        vibrate(vibrationDuration);
    }

    private void vibrate(long duration) {
        if (vibrator == null)
            return;

        if (duration > 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // VibrationEffect exists from Android O; older versions take the duration
                // directly.
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * Forwards ringer-mode broadcasts so that the cached sound flag follows the phone's ringer.
     */
    private class RingerModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                onRingerModeChanged();
            }
        }
    }
}
