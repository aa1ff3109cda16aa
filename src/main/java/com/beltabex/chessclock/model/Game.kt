/*
 * Runs the clock. A press releases the next side, which stamps a start time and schedules a tic.
 * Each tic that still matches a released side's start time adds elapsed time and schedules the
 * next tic, so the loop ends once that side stops being Released. Pausing moves every side to
 * Neutral.
 */
package com.beltabex.chessclock.model

class Game (
        internal val sides: List<Side>,
        val ticTocSender: TicTocSender,
        val panelDisplay: PanelDisplay) {
    var lastPressed = -1
    var isTicking = false

    /**
     * Restores the ticking state when it is built from sides that are already Pressed.
     */
    init {
        ticTocSender.setOnReceive { ticArg:Int -> onTic(ticArg); true}
        for (s in sides.indices) {
            if (sides[s].sideState == SideState.Pressed) {
                isTicking = true
                lastPressed = s
            }
        }
    }

    /**
     * With two sides, press(0) releases side 1 and presses side 0. Pressing a side that is already
     * pressed does nothing.
     */
    fun press(n: Int) {
        if (sides[n].sideState == SideState.Pressed) return

        val newlyReleased = (n + 1) % sides.size
        for (s in sides.indices) {
            val side = sides[s]
            if (s == newlyReleased) {
                side.sideState = SideState.Released
                scheduleTT(side.startTime)
            } else {
                switchNonReleased(side, SideState.Pressed)
            }
            side.touchedNow = (s == n)
        }
        isTicking = true
        this.lastPressed = n
        this.panelDisplay.setPanelState(PanelState.Running)
    }

    fun pause() {
        for (side in sides) {
            switchNonReleased(side, SideState.Neutral)
            this.isTicking = false
            this.panelDisplay.setPanelState(PanelState.Paused)
        }
    }

    fun onTic(ticArg: Int) {
        for (side in sides)
            if (side.isApplicable(ticArg)) {
                side.applyTicToc()
                scheduleTT(side.startTime)
            }
    }

    /**
     * A running side first records its time up to now, so the state switch loses no time.
     */
    private fun switchNonReleased(side: Side, state: SideState) {
        if (side.sideState == SideState.Released) side.applyTicToc()
        side.sideState = state
    }

    private fun scheduleTT(time: Long) {
        ticTocSender.scheduleTicToc(time)
    }
}
