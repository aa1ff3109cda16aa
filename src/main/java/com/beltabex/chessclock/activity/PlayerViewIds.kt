/*
 * Holds the four view ids of one player's row: np and its hour, minute and second spinners.
 */
package com.beltabex.chessclock.activity

data class PlayerViewIds(val np: Int, val hr: Int, val mi: Int, val ss: Int)
