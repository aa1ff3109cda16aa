/*
 * Shows one side's clock: remaining time as text in two TextViews, a ScaleView bar of used time, a
 * finger marker, and an elevation for the side's state. Text colors switch to the negative
 * variants once remaining time reaches zero, and a flag sound plays when it first crosses zero.
 * Text is rewritten only when the formatted string changes.
 */
package com.beltabex.chessclock.view

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import com.beltabex.chessclock.R
import com.beltabex.chessclock.activity.SoundManager
import com.beltabex.chessclock.model.SideDisplay
import com.beltabex.chessclock.model.SideState
import kotlin.math.abs

class SideViewDisplay(val view: ViewGroup, val soundManager: SoundManager?) : SideDisplay {

    private val scaleV: ScaleView = view.findViewById(R.id.scale)

    private var totalMS:Int = 0
    private var remainingMS: Int = 0

    private val currState = SideState.Pressed
    private var timeStr: String = ""

    companion object {
        /**
         * E.g. 3723456 ms gives "1:02:03.4" and -1500 gives "-0:00:01.5". The sign comes first
         * through positional argument 5.
         */
        internal fun msToText(ms: Int): String {
            val neg = if (ms < 0) "-" else ""
            val absMs = abs(ms)
            val hours = absMs / 1000 / 60 / 60
            val minutes = absMs / 1000 / 60 % 60
            val seconds = absMs / 1000 % 60
            val ms10 = absMs % 1000 / 100 // tenths of a second
            return String.format("%5\$s%1\$d:%2\$02d:%3\$02d.%4\$d",
                    hours, minutes, seconds, ms10, neg)
        }
    }

    override fun setTouchedNow(touched: Boolean) {
        view.findViewById<View>(R.id.finger).visibility = if (touched) VISIBLE else GONE
    }

    /**
     * Called from Side's init, so the text and the bar start from the elapsed time that was passed
     * in.
     */
    override fun setTotalTime(timeMs: Int, elapsedMS: Int) {
        this.totalMS = timeMs
        this.remainingMS = timeMs - elapsedMS
        initScale(timeMs, elapsedMS)
        displayRemaining()
    }

    private fun initScale(total: Int, elapsed: Int) {
        scaleV.initView(total, elapsed)
    }

    /**
     * At tenth-of-second resolution most tics leave the string unchanged, so no view is touched.
     * The color updates only with the text, and zero remaining uses the negative color.
     */
    private fun displayRemaining() {
        val txt = msToText(remainingMS)
        if (txt != timeStr) {
            val r = view.context.resources
            val color = if (remainingMS > 0)
                r.getColor(R.color.textActive)
            else
                r.getColor(R.color.textActiveNegative)
            for (id in listOf(R.id.myRemaining, R.id.theirRemaning)) {
                val tv = view.findViewById<TextView>(id)
                tv.text = txt
                tv.setTextColor(color)
            }
            timeStr = txt
        }
    }

    /**
     * The flag sounds only on the tic that takes remaining time from above zero to zero or below.
     * Later negative tics stay silent.
     */
    override fun setRemaining(timeMs:Int) {
        if (remainingMS > 0 && timeMs <= 0)
            soundManager?.playFlag()
        remainingMS = timeMs
        refreshScale(timeMs)
        displayRemaining()
    }

    /**
     * The bar takes used time, so total 60000 and remaining 20000 give 40000.
     */
    private fun refreshScale(remainingTime: Int) {
        scaleV.refresh(totalMS - remainingTime)
    }

    /**
     * Pressed sinks the view, Released raises it and gives both texts the active color, and
     * Neutral sits level with the nonactive color.
     */
    override fun setSideState(sideState: SideState) {
        val r = view.context.resources
        val elevationDelta = r.getDimensionPixelSize(R.dimen.elevationDelta)
        val tv1: TextView = view.findViewById(R.id.myRemaining)
        val tv2: TextView = view.findViewById(R.id.theirRemaning)
        val activeColor = if (remainingMS > 0)
           r.getColor(R.color.textActive)
        else
            r.getColor(R.color.textActiveNegative)
        val nonActiveColor = if (remainingMS > 0)
            r.getColor(R.color.textNonActive)
        else
            r.getColor(R.color.textNonActiveNegative)
        tv1.setTextColor(nonActiveColor)
        tv2.setTextColor(nonActiveColor)
        if (sideState == SideState.Pressed) {
            view.translationZ = (-elevationDelta).toFloat()
        }
        else if (sideState == SideState.Released) {
            view.translationZ = elevationDelta.toFloat()
            tv1.setTextColor(activeColor)
            tv2.setTextColor(activeColor)
        } else {
            view.translationZ = 0F
        }
    }
}
