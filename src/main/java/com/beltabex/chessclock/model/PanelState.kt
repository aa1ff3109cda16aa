/*
 * The two panel modes that Game passes to PanelDisplay.
 */
package com.beltabex.chessclock.model

enum class PanelState { Running, Paused }
