/*
 * Lets the game show whether the clock is running or paused.
 */
package com.beltabex.chessclock.model

interface PanelDisplay {
    fun setPanelState(state: PanelState)
}
