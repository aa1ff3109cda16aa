/*
 * Schedules delayed tics and hands each start time to one callback.
 */
package com.beltabex.chessclock.model

interface TicTocSender {
    fun setOnReceive(callBack: (Int)->Boolean)

    fun scheduleTicToc(startTimeMs: Long)
}
