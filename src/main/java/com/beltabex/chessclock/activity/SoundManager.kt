/*
 * Plays the tap and flag sounds through a SoundPool and steps the music stream volume. Both sounds
 * load once at construction, and each play call first checks its own preference, clickSound or
 * flagSound, which counts as on when unset. finish releases the pool, so it is the last call on an
 * instance.
 */
package com.beltabex.chessclock.activity

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool

import androidx.preference.PreferenceManager

import com.beltabex.chessclock.R

class SoundManager(context: Context) {

    private val audioManager: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val settings: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private val attributes: AudioAttributes =
            AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build()

    /**
     * At most two sounds play at once, e.g. a tap overlapping the flag sound.
     */
    private val soundPool: SoundPool =
            SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build()

    /**
     * SoundPool loads asynchronously, so a play right after construction can be silent until
     * loading completes.
     */
    private val soundFlag: Int = soundPool.load(context, R.raw.plucky, 1)
    private val soundTap: Int = soundPool.load(context, R.raw.ui_tap1, 1)

    /** User interface sound */
    fun playTap() {
        if (settings.getBoolean("clickSound", true))
                // Full volume on both channels, priority 1, no loop, normal rate.
                soundPool.play(soundTap, 1f, 1f, 1, 0, 1f)
    }

    /** Flag fall sound */
    fun playFlag() {
        if (settings.getBoolean("flagSound", true))
                soundPool.play(soundFlag, 1f, 1f, 1, 0, 1f)
    }

    fun finish() {
        soundPool.release()
    }

    fun volumeUp() {
        // Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel appears.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1)
    }

    fun volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1)
    }
}
