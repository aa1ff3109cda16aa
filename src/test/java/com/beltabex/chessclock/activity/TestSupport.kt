package com.beltabex.chessclock.activity

import android.app.Activity
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.beltabex.chessclock.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSoundPool
import java.time.Duration

/** Starts the launcher activity as Android does. */
fun startClock(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

/** Saves a game as MainActivity does after a new game, for the next cold start. */
fun saveGame(gameData: GameData) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString(MainActivity.GameDataKey, gameData.toJson())
            .putInt(MainActivity.GameDataVersionKey, MainActivity.gameDataVersion).commit()
}

/** The clock counts wall time: lets [ms] of it pass, then runs the ticks that are due. */
fun tick(ms: Long) {
    Thread.sleep(ms)
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

fun Activity.side(id: Int): View = findViewById(id)

fun Activity.time(sideId: Int): TextView = side(sideId).findViewById(R.id.myRemaining)

/** Each side's number and time, as "1 0:03:00.0". */
fun Activity.numbers(vararg ids: Int) =
        ids.map { side(it).findViewById<TextView>(R.id.numero).text.toString() + " " + time(it).text }

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Taps side 1, lets side 2 run a while, pauses, and gives side 2's time. */
fun MainActivity.runSecondSideAndPause(): String {
    click(R.id.side0)
    tick(300)
    click(R.id.pauseButton)
    return time(R.id.side1).text.toString()
}

fun MainActivity.sounds(): ShadowSoundPool = shadowOf(SoundManager::class.java.getDeclaredField("soundPool")
        .apply { isAccessible = true }.get(soundManager) as SoundPool)
