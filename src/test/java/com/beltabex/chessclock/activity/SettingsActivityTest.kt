/*
 * Walks from the clock's settings button into SettingsActivity and back, checking that
 * switched-off preferences change the clock screen. The clock is paused and stopped while the
 * settings screen runs, and it shows the new settings once restarted and resumed.
 */
package com.beltabex.chessclock.activity

import android.view.View
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.beltabex.chessclock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun switchedOffSettingsHideNumbersAndBarsAndMuteTheTap() {
        val controller = startClock()
        val main = controller.get()
        main.click(R.id.settingsButton)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)
        controller.pause().stop()

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // The five switches are looked up by key, and all of them start switched on.
        val switches = listOf("showNumber", "showProgressBar", "clickSound", "flagSound", "showAddTimeDialog")
                .map { fragment.findPreference<SwitchPreferenceCompat>(it)!! }
        assertTrue(switches.all { it.isChecked })
        // Only the first three are switched off: showNumber, showProgressBar and clickSound, while
        // the flag sound and the add-time dialog stay on.
        switches.take(3).forEach { it.performClick() }
        settings.finish()

        controller.restart().start().resume()
        for (id in listOf(R.id.side0, R.id.side1)) {
            // The number label and the scale are gone from both sides, not just hidden.
            assertEquals(View.GONE, main.side(id).findViewById<View>(R.id.numero).visibility)
            assertEquals(View.GONE, main.side(id).findViewById<View>(R.id.scale).visibility)
        }
        main.click(R.id.side0)
        // With clickSound off, a tap plays no tap sound.
        assertFalse(main.sounds().wasResourcePlayed(R.raw.ui_tap1))
    }
}
