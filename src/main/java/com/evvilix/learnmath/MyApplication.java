/*
 * Holds one SoundPool for the whole app, with four short sounds loaded when the application is
 * created. It plays a sound by name only while the sound switch is on, and that switch is stored
 * in shared preferences rather than in a field.
 */
package com.evvilix.learnmath;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's sounds from res/raw and keeps the sound setting, which lasts across restarts.
 */
public class MyApplication extends Application {

    private static final String PREFERENCES = "settings";
    private static final String SOUND_ENABLED = "sound_enabled";

    /**
     * Package-visible, which lets TestPlayActivityTest in the same package reach it and check
     * which resources were played.
     */
    SoundPool soundPool;
    /**
     * Maps each name accepted by playSound to the sound id that load returned for it.
     */
    private final Map<String, Integer> sounds = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sounds.put("click", soundPool.load(this, R.raw.click, 1));
        sounds.put("correct", soundPool.load(this, R.raw.correct, 1));
        sounds.put("wrong", soundPool.load(this, R.raw.wrong, 1));
        sounds.put("finish", soundPool.load(this, R.raw.finish, 1));
    }

    public void playSound(String name) {
        // The setting is read from preferences on every call, so switching takes effect at once
        // and survives the application being created again.
        if (getSoundEnabled()) {
            soundPool.play(sounds.get(name), 1, 1, 1, 0, 1);
        }
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    public boolean getSoundEnabled() {
        // Sound counts as on until a value has been stored.
        return preferences().getBoolean(SOUND_ENABLED, true);
    }

    public void enableSound() {
        preferences().edit().putBoolean(SOUND_ENABLED, true).apply();
    }

    public void disableSound() {
        preferences().edit().putBoolean(SOUND_ENABLED, false).apply();
    }
}
