/*
 * Shows the panel buttons for the clock's mode. While running, only pause is visible. Otherwise
 * settings and new game are visible and pause is hidden.
 */
package com.beltabex.chessclock.view

import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageButton
import com.beltabex.chessclock.R
import com.beltabex.chessclock.model.PanelDisplay
import com.beltabex.chessclock.model.PanelState

class PanelViewDisplay(view: ViewGroup) : PanelDisplay {
    private val newGameButton = view.findViewById<ImageButton>(R.id.newGameButton)
    private val settingsButton = view.findViewById<ImageButton>(R.id.settingsButton)
    private val pauseButton = view.findViewById<ImageButton>(R.id.pauseButton)

    override fun setPanelState(state: PanelState) {
        when (state) {
            // INVISIBLE keeps each button's space, so the layout does not shift when the mode
            // changes.
            PanelState.Running -> {
                pauseButton.visibility = VISIBLE
                settingsButton.visibility = INVISIBLE
                newGameButton.visibility = INVISIBLE
            }
            else -> {
                pauseButton.visibility = INVISIBLE
                settingsButton.visibility = VISIBLE
                newGameButton.visibility = VISIBLE
            }
        }
    }
}
