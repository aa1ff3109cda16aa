/*
 * Declares an empty singleton object with no members.
 */
package com.beltabex.chessclock.model

object MyPrefs
