/*
 * Drives NewGameActivity from the clock's new-game button and hands its result back, then checks
 * what the clock shows. newGame plays the full round trip: the clock stops, the setup screen is
 * built from its intent, the test's choices run on it, and the result returns before the clock
 * resumes. Spinner changes go through select. idle runs posted main-looper work so that dialogs
 * and listeners have acted before the checks.
 */
package com.beltabex.chessclock.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.beltabex.chessclock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NewGameActivityTest {
    /** Opens the new game screen from the clock's button, and hands its result back to the clock. */
    private fun newGame(controller: ActivityController<MainActivity>,
            choose: NewGameActivity.(ActivityController<NewGameActivity>) -> Unit) {
        val main = controller.get()
        main.click(R.id.newGameButton)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // The clock is paused and stopped, as when the setup screen covers it, and is restarted
        // once the result has been delivered.
        controller.pause().stop()
        // The setup screen is built from the very intent the clock asked to start, extras
        // included.
        val screenController = Robolectric.buildActivity(NewGameActivity::class.java, request).setup()
        screenController.get().choose(screenController)
        idle()
        val screen = screenController.get()
        // Every choice made here has to close the screen; the check reads the controller's current
        // instance, which may be a recreated one.
        assertTrue(screen.isFinishing)
        shadowOf(main).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        controller.restart().start().resume()
    }

    private fun Activity.select(id: Int, position: Int, touched: Boolean = false) {
        val spinner = findViewById<Spinner>(id)
        // With touched, a touch-down reaches the spinner before the new selection, so the screen
        // sees the change follow a touch; idle then runs the posted callbacks.
        if (touched) spinner.dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        spinner.setSelection(position)
        idle()
    }

    private fun NewGameActivity.addTimeDialog() =
            (supportFragmentManager.findFragmentByTag("addTime") as DialogFragment).dialog as AlertDialog

    @Test
    fun newGameOfThreeCounterClockwiseIsShownAndRestored() {
        val controller = startClock()
        newGame(controller) {
            assertEquals(getString(R.string.game_setup), supportActionBar?.title)
            assertTrue(findViewById<TextView>(R.id.about).text.contains("1.2"))
            assertEquals(3, findViewById<Spinner>(R.id.mi2).selectedItemPosition)
            assertEquals(View.GONE, findViewById<View>(R.id.rotation).visibility)
            // Position 1 means three players: the rotation choice and a third side's row appear,
            // while a fourth stays gone.
            select(R.id.nPlayers, 1)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.rotation).visibility)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.n3).visibility)
            assertEquals(View.GONE, findViewById<View>(R.id.n4).visibility)
            assertEquals(View.INVISIBLE, findViewById<View>(R.id.addTimeButton).visibility)
            select(R.id.hr1, 1, touched = true)
            select(R.id.mi3, 5)
            click(R.id.ccw)
            click(R.id.newGameButton)
        }
        // The times are listed in turn order side0, side2, side1, because counter-clockwise play
        // puts the third side at side1.
        val expected = listOf("1 1:03:00.0", "2 1:03:00.0", "3 1:05:00.0")
        assertEquals(expected, controller.get().numbers(R.id.side0, R.id.side2, R.id.side1))
        assertEquals(View.INVISIBLE, controller.get().side(R.id.side3).visibility)
        // A cold start after destroy reads the same game back from the saved preferences.
        controller.pause().stop().destroy()
        assertEquals(expected, startClock().get().numbers(R.id.side0, R.id.side2, R.id.side1))
    }

    @Test
    fun newGameOfFourThenTwoPlayersChangesTheLayout() {
        val controller = startClock()
        newGame(controller) {
            select(R.id.nPlayers, 2)
            click(R.id.newGameButton)
        }
        val main = controller.get()
        assertEquals(listOf("1 0:03:00.0", "2 0:03:00.0", "3 0:03:00.0", "4 0:03:00.0"),
                main.numbers(R.id.side0, R.id.side1, R.id.side2, R.id.side3))
        assertEquals(listOf(0f, 180f, 180f, 0f),
                listOf(R.id.side0, R.id.side1, R.id.side2, R.id.side3).map { main.side(it).rotation })
        newGame(controller) {
            select(R.id.nPlayers, 0)
            click(R.id.newGameButton)
        }
        assertEquals(listOf("1 0:03:00.0", "2 0:03:00.0"), main.numbers(R.id.side0, R.id.side1))
        // Back at two players, the layout has no side2 at all rather than a hidden one.
        assertNull(main.findViewById(R.id.side2))
    }

    @Test
    fun addTimeRaisesTotalsAndKeepsElapsed() {
        val controller = startClock()
        // Only the seconds of side1's paused time are kept, for comparison after the time is
        // added.
        val elapsed = controller.get().runSecondSideAndPause().removePrefix("0:02:")
        newGame(controller) {
            select(R.id.mi1, 1, touched = true)
            click(R.id.addTimeButton)
            idle()
            val dialog = addTimeDialog()
            val text = dialog.findViewById<TextView>(R.id.dialogText).text
            // The dialog lists one minute for each side.
            assertTrue(text.contains("    1  0:01:00\n    2  0:01:00"))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            idle()
            assertFalse(isFinishing)
            click(R.id.addTimeButton)
            idle()
            val again = addTimeDialog()
            again.findViewById<CheckBox>(R.id.dontAsk).performClick()
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val main = controller.get()
        // side0 goes from 3:00 to 4:00, and side1 gains the same minute while its used time stays,
        // so 0:02:xx becomes 0:03:xx.
        assertEquals("0:04:00.0", main.time(R.id.side0).text.toString())
        assertEquals("0:03:$elapsed", main.time(R.id.side1).text.toString())
        // With dontAsk ticked, this tap adds the time at once, with no dialog, and the screen
        // closes.
        newGame(controller) {
            click(R.id.addTimeButton)
        }
        // The clock hands on the times that it was built from: three minutes each.
        assertEquals("0:07:00.0", main.time(R.id.side0).text.toString())
    }

    @Test
    fun recreatedSetupScreenKeepsItsTimesAndAddsTimeToEverySide() {
        saveGame(GameData(listOf(60000, 120000, 180000), true))
        val controller = startClock()
        newGame(controller) { screen ->
            select(R.id.mi1, 2, touched = true)
            // recreate replaces the activity, so the new instance is taken from the controller and
            // not from the lambda's receiver.
            screen.recreate()
            idle()
            screen.get().apply {
                // After recreation mi3 still shows position 2, the value selected on mi1, and the
                // add-time button is still shown.
                assertEquals(2, findViewById<Spinner>(R.id.mi3).selectedItemPosition)
                assertEquals(View.VISIBLE, findViewById<View>(R.id.addTimeButton).visibility)
                click(R.id.addTimeButton)
            }
            idle()
            screen.recreate()
            idle()
            screen.get().addTimeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Each side gains the same two minutes: 1:00, 2:00 and 3:00 become 3:00, 4:00 and 5:00.
        assertEquals(listOf("1 0:03:00.0", "2 0:04:00.0", "3 0:05:00.0"),
                controller.get().numbers(R.id.side0, R.id.side1, R.id.side2))
    }
}
