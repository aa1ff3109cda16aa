/*
 * Receives one side's total, remaining time, state and touch marker for display.
 */
package com.beltabex.chessclock.model

interface SideDisplay {
    fun setTotalTime(timeMs: Int, elapsedMS: Int)

    fun setRemaining(timeMs:Int)

    fun setSideState(sideState: SideState)

    fun setTouchedNow(touched: Boolean)
}
