/*
 * Holds one game's per-side totals, elapsed times and touched flags plus the turn direction, and
 * converts it to and from JSON with Gson.
 */
package com.beltabex.chessclock.activity

import com.google.gson.Gson

data class GameData(val totals: List<Int>, val elapseds: List<Int>, val touched: List<Boolean>, val isClockWise: Boolean) {
    /**
     * Starts a fresh game: one zero elapsed value and one false touched flag per total.
     */
    constructor(totals: List<Int>, isClockWise: Boolean) :
            this(totals,
                    totals.map { _ -> 0 },
                    totals.map { _ -> false },
                    isClockWise)

    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        val defaultInstance = GameData(listOf(180000, 180000), true)

        /**
         * Null or malformed JSON, or a null Gson result, yields the default of two totals of
         * 180000.
         */
        fun fromJson(json: String?): GameData {
            return try {
                Gson().fromJson(json, GameData::class.java) ?: defaultInstance
            } catch (e: RuntimeException) {
                defaultInstance
            }
        }
    }
}
