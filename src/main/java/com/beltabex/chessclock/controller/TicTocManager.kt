/*
 * Delivers delayed tics on the main thread: each scheduled start time comes back, truncated to
 * Int, to the registered callback after 50 ms.
 */
package com.beltabex.chessclock.controller

import android.os.Handler
import android.os.Looper
import com.beltabex.chessclock.model.TicTocSender

class TicTocManager : TicTocSender {
    private val DelayMS: Long = 50
    private var callBack : (Int) -> Boolean = {true}

    override fun setOnReceive(callBack : (Int) -> Boolean) {
        this.callBack = callBack
    }

    /**
     * The callback's Boolean result is ignored, and the message always counts as handled.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        val ts = msg.arg1
        callBack(ts)
        true
    }

    override fun scheduleTicToc(startTimeMs : Long) {
        val msg = handler.obtainMessage(1, startTimeMs.toInt(), 0)
        handler.sendMessageDelayed(msg, this.DelayMS)
    }

}
