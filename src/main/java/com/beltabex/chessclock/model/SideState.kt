/*
 * Pressed waits, Released runs its clock, Neutral is paused.
 */
package com.beltabex.chessclock.model

enum class SideState { Pressed, Released, Neutral }
