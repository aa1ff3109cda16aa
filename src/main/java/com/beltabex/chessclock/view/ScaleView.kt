/*
 * Draws a bar of used time in three bands: green up to half the width, yellow up to 80%, red to
 * the end. The used part of each band is drawn in its foreground color and the rest in its
 * background color. A refresh repaints only when the used part moves by at least one pixel.
 */
package com.beltabex.chessclock.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.beltabex.chessclock.R
import kotlin.math.max
import kotlin.math.min

class ScaleView(context: Context?, attrs: AttributeSet?)
    : View(context, attrs) {

    var totalMs: Int = 1000
    /**
     * Starts below zero so the first refresh, even at 0 px, differs by at least 1 and repaints.
     */
    var elapsedPxF: Float = -1.1F

    val r = resources

    fun initView(totalMs: Int, elapsedMs: Int) {
        this.totalMs = totalMs
        this.refresh(elapsedMs)
    }

    /**
     * E.g. width 400, total 60000 and elapsed 36000 give 240 px.
     */
    fun refresh(elapsedMs: Int) {
        val newElapsedPx: Float = width.toFloat() * elapsedMs / totalMs
        if (kotlin.math.abs(newElapsedPx - elapsedPxF) >= 1) {
            elapsedPxF = newElapsedPx
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val scaleParams = buildScales()

        val centerVert = height / 2F
        for (color in scaleParams) {
            // With 240 px on width 400, green 0–200 is all foreground, yellow is foreground
            // 200–240 and background 240–320, and red 320–400 is all background.
            if (color.start <= elapsedPxF)
                canvas?.drawLine(color.start, centerVert,
                        min(elapsedPxF, color.end),
                        centerVert,
                        color.paintFG
                )
            if (color.end >= elapsedPxF)
                canvas?.drawLine(max(color.start, elapsedPxF),
                        centerVert,
                        color.end,
                        centerVert,
                        color.paintBG
                )
        }
    }

    /**
     * Rebuilt on every draw, so the band edges follow the current width.
     */
    private fun buildScales(): List<ScaleColor>
        = listOf(
            ScaleColor(r.getColor(R.color.greenFG), r.getColor(R.color.greenBG), 0F, width * 0.5F)
            , ScaleColor(r.getColor(R.color.yellowFG), r.getColor(R.color.yellowBG), width * 0.5F, width * 0.8F)
            , ScaleColor(r.getColor(R.color.redFG), r.getColor(R.color.redBG), width * 0.8F, width.toFloat())
    )

    inner class ScaleColor(private val colorFG:Int, private val colorBG:Int, val start: Float, val end: Float) {
        val paintFG = Paint()
        val paintBG = Paint()

        init {
            paintFG.color = colorFG
            paintBG.color = colorBG
            paintFG.strokeWidth = r.getDimensionPixelSize(R.dimen.scaleWidth).toFloat()
            paintBG.strokeWidth = paintFG.strokeWidth
        }
    }

}
