/*
 * Checks, without Android, that times print sign first with hours and truncated tenths, so 59999
 * ms reads 0:00:59.9, and that a cut-off saved JSON string falls back to the default game.
 */
package com.beltabex.chessclock.activity

import com.beltabex.chessclock.view.SideViewDisplay
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test
    fun timesShowHoursAndTruncateToTenthsWithTheSignFirst() {
        assertEquals("-1:02:03.4", SideViewDisplay.msToText(-3723450))
        assertEquals("0:00:59.9", SideViewDisplay.msToText(59999))
    }

    @Test
    fun malformedSavedGameFallsBackToTheDefault() {
        assertEquals(GameData.defaultInstance, GameData.fromJson("{\"totals\": 3"))
    }
}
