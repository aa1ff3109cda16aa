/*
 * Keeps one player's time: elapsedMs grows by wall-clock time between tics while the side is
 * Released, and each change is sent to its SideDisplay.
 */
package com.beltabex.chessclock.model

class Side (
        val totalMs: Int,
        val sideDisplay: SideDisplay,
        var elapsedMs: Int = 0
) {
    /**
     * Stamped when the side becomes Released, and tic messages carry it back as a token.
     */
    var startTime: Long = 0

    private var elapsedRecorderTime: Long = 0

    var touchedNow = false
        set(value) {
            field = value
            sideDisplay.setTouchedNow(value)
        }

    var sideState: SideState = SideState.Neutral
        set(value) {
            field  = value
            sideDisplay.setSideState(value)
            if (value == SideState.Released) startTime = System.currentTimeMillis()
            elapsedRecorderTime = startTime
        }

    init {
        sideDisplay.setTotalTime(totalMs, elapsedMs)
    }

    /**
     * Compares the truncated start time because tics carry it as an Int, so a tic from an earlier
     * release no longer matches.
     */
    fun isApplicable(ticArg:Int) =
        ticArg == startTime.toInt() && sideState == SideState.Released

    /**
     * E.g. recorder at 1000 and now at 1050: elapsedMs grows by 50 and the recorder moves to 1050.
     */
    fun applyTicToc() {
        val current = System.currentTimeMillis()
        elapsedMs += (current - elapsedRecorderTime).toInt()
        elapsedRecorderTime = current
        sideDisplay.setRemaining(totalMs - elapsedMs)
    }

    fun addTime(deltaMs:Int) // adding time
    :Side
    {
        // A running side first counts the time since its last tic, because the copy restarts the
        // recorder.
        if (sideState == SideState.Released) applyTicToc()
        val newSide = Side(totalMs + deltaMs, sideDisplay, elapsedMs)
        newSide.sideState = this.sideState
        newSide.touchedNow = this.touchedNow
        return newSide
    }
}
