/*
 * Drives MainActivity under Robolectric and checks what its views show: times, side numbers,
 * rotation, elevation, the finger mark and which buttons are visible. Each test starts the clock,
 * sometimes after saveGame stores a game for the cold start. It then taps with click and lets wall
 * time pass with tick, which sleeps and runs the due looper tasks. Sounds are read from the shadow
 * of the activity's sound pool.
 */
package com.beltabex.chessclock.activity

import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.beltabex.chessclock.R
import com.beltabex.chessclock.view.ScaleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTwoPausedClocksAtThreeMinutes() {
        val main = startClock().get()
        // The default game has two sides at three minutes each, and numbers joins each side's
        // number label with its time.
        assertEquals(listOf("1 0:03:00.0", "2 0:03:00.0"), main.numbers(R.id.side0, R.id.side1))
        for (id in listOf(R.id.side0, R.id.side1))
            assertEquals("0:03:00.0", main.side(id).findViewById<TextView>(R.id.theirRemaning).text.toString())
        assertEquals(0f, main.side(R.id.side0).rotation)
        // side1 is drawn upside down relative to side0.
        assertEquals(180f, main.side(R.id.side1).rotation)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.pauseButton).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.settingsButton).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.newGameButton).visibility)
    }

    @Test
    fun tapStartsTheNextSide() {
        val main = startClock().get()
        // Tapping side0 ends its turn: side0 stays at 0:03:00.0 and side1 starts counting down, so
        // after about 300 ms of wall time it reads 0:02:59.x.
        main.click(R.id.side0)
        tick(300)
        assertTrue(main.sounds().wasResourcePlayed(R.raw.ui_tap1))
        assertEquals("0:03:00.0", main.time(R.id.side0).text.toString())
        assertTrue(main.time(R.id.side1).text.startsWith("0:02:5"))
        assertEquals(main.getColor(R.color.textActive), main.time(R.id.side1).currentTextColor)
        assertEquals(main.getColor(R.color.textNonActive), main.time(R.id.side0).currentTextColor)
        // The running side is raised (positive translationZ) and the waiting side is lowered below
        // zero.
        assertTrue(main.side(R.id.side0).translationZ < 0)
        assertTrue(main.side(R.id.side1).translationZ > 0)
        // The finger mark stays on the side that was tapped, not on the one now running.
        assertEquals(View.VISIBLE, main.side(R.id.side0).findViewById<View>(R.id.finger).visibility)
        assertEquals(View.GONE, main.side(R.id.side1).findViewById<View>(R.id.finger).visibility)
        // While a side runs, the window keeps the screen on and the pause button takes the place
        // of new game.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pauseButton).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.newGameButton).visibility)
    }

    @Test
    fun lastSideInTurnOrderStartsTheFirst() {
        // Three sides of 60000 ms each; with false as the flag, this saved game is read in the
        // counter-clockwise order checked below.
        saveGame(GameData(listOf(60000, 60000, 60000), false))
        val main = startClock().get()
        // Counter-clockwise, turn order is side0, side2, side1: the third is side1.
        assertEquals(listOf("1 0:01:00.0", "2 0:01:00.0", "3 0:01:00.0"),
                main.numbers(R.id.side0, R.id.side2, R.id.side1))
        assertEquals(View.INVISIBLE, main.side(R.id.side3).visibility)
        // Tapping the last side in turn order wraps round: side0 is raised and side2 stays
        // lowered.
        main.click(R.id.side1)
        assertTrue(main.side(R.id.side0).translationZ > 0)
        assertTrue(main.side(R.id.side2).translationZ < 0)
    }

    @Test
    fun flagFallShowsNegativeTimeAndPlaysTheFlagOnce() {
        // With 100 ms per side, side1 passes zero within the first tick.
        saveGame(GameData(listOf(100, 100), true))
        val main = startClock().get()
        main.click(R.id.side0)
        tick(300)
        // A second tick past zero must not replay the flag sound, so exactly one playback is
        // expected.
        tick(100)
        assertTrue(main.time(R.id.side1).text.startsWith("-0:00:0"))
        assertEquals(main.getColor(R.color.textActiveNegative), main.time(R.id.side1).currentTextColor)
        assertEquals(1, main.sounds().getResourcePlaybacks(R.raw.plucky).size)
        val scale = main.side(R.id.side1).findViewById<ScaleView>(R.id.scale)
        assertTrue(scale.elapsedPxF > scale.width)
    }

    @Test
    fun pauseStopsTheClockAndLeavingPausesIt() {
        val controller = startClock()
        val main = controller.get()
        main.click(R.id.side0)
        main.click(R.id.pauseButton)
        assertEquals(0f, main.side(R.id.side1).translationZ)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.settingsButton).visibility)
        val stopped = main.time(R.id.side1).text.toString()
        tick(200)
        assertEquals(stopped, main.time(R.id.side1).text.toString())

        main.click(R.id.side1)
        // An activity pause alone drops side0's elevation and resume raises it again, but a stop
        // and restart leaves it at zero, so the clock stays paused.
        controller.pause()
        assertEquals(0f, main.side(R.id.side0).translationZ)
        controller.resume()
        assertTrue(main.side(R.id.side0).translationZ > 0)
        controller.pause().stop().restart().start().resume()
        assertEquals(0f, main.side(R.id.side0).translationZ)
    }

    @Test
    fun recreationRestoresTimesAndTheTouchedMark() {
        val controller = startClock()
        val elapsed = controller.get().runSecondSideAndPause()
        assertNotEquals("0:03:00.0", elapsed)
        // After recreation the paused time and the finger on side0 come back, not the defaults.
        val main = controller.recreate().get()
        assertEquals(elapsed, main.time(R.id.side1).text.toString())
        assertEquals(View.VISIBLE, main.side(R.id.side0).findViewById<View>(R.id.finger).visibility)
        assertEquals(View.GONE, main.side(R.id.side1).findViewById<View>(R.id.finger).visibility)
    }

    @Test
    fun volumeKeysChangeTheVolumeAndGoNoFurther() {
        val main = startClock().get()
        val audio = main.getSystemService(AudioManager::class.java)
        // Volume 5 leaves room both up and down, so each key press can show a one-step change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The volume keys do not count as a tap, so no tap sound plays.
        assertFalse(main.sounds().wasResourcePlayed(R.raw.ui_tap1))
    }
}
