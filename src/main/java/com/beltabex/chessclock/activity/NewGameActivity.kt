/*
 * Lets the user pick the player count, each player's hours, minutes and seconds, and the turn
 * direction, then hands the result back to the caller as a JSON-encoded GameData in the result
 * intent. The field gameData is the shared state between widgets and result. onCreate loads it,
 * and updateSpinners and updateRotation push it into the widgets. updateGameData reads the widgets
 * back into it, and both button handlers call it before serializing. New game returns
 * NewGameAction; Add time returns AddTimeAction, sometimes after an AddTimeDialog, and the
 * player-count listener hides it whenever the chosen count differs from the one received.
 */
package com.beltabex.chessclock.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.preference.PreferenceManager

import com.beltabex.chessclock.R

class NewGameActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate before any view reads it; totals hold one time in milliseconds per
     * player, as updateGameData computes them.
     */
    var gameData = GameData(listOf(0, 0), listOf(0, 0), listOf(false, false), true)
    /**
     * Number of active players, set by updateSpinners from gameData.totals.size; updateGameData
     * uses it to cut the four columns down to the active ones.
     */
    var nPlayers = 0

    /**
     * These defaults are overwritten from the intent in onCreate.
     */
    var origNPlayers = 2
    var origIsClockwise = true

    /**
     * Order matters: gameData must be set before setupUI, since updateSpinners and updateRotation
     * read it to fill the widgets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.supportActionBar?.setTitle(getString(R.string.game_setup))
        setContentView(R.layout.activity_new_game)

        gameData =
                // The original player count and direction come from the intent, which a recreated
                // activity gets again. The addTime button compares against origNPlayers.
                GameData.fromJson(intent.getStringExtra(MainActivity.GameDataKey)).let {
                    origIsClockwise = it.isClockWise
                    origNPlayers = it.totals.size
                    // Only the totals and the direction are carried into the new GameData. A
                    // recreated activity takes back the GameData that it saved.
                    if (savedInstanceState == null) GameData(it.totals, it.isClockWise)
                    else GameData.fromJson(savedInstanceState.getString(MainActivity.GameDataKey))
                }

        setupUI()
        setupNewGameButton()
        setupAddTimeButton()
        populateAbout()
    }

    /**
     * Stores the current gameData so a recreated activity takes it back in onCreate instead of the
     * intent's values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(MainActivity.GameDataKey, gameData.toJson())
    }

    private fun setupNewGameButton() {
        this.findViewById<AppCompatButton>(R.id.newGameButton).setOnClickListener {
            // updateGameData runs before serializing so the result reflects the spinners and radio
            // buttons at the moment of the tap.
            val intent = Intent(MainActivity.NewGameAction)
            updateGameData()
            intent.putExtra(MainActivity.GameDataKey, gameData.toJson())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun setupAddTimeButton() {
        this.findViewById<AppCompatButton>(R.id.addTimeButton).setOnClickListener {
            updateGameData()
            // A missing preference counts as true, so the dialog shows by default; returnTimes is
            // passed to it as the callback, or runs at once when the dialog is turned off.
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AddTimeDialog.showTimeDialogKey, true)) {
                AddTimeDialog(gameData.totals){
                    returnTimes()
                }.show(supportFragmentManager, "addTime")
            } else {
                returnTimes()
            }
        }
    }

    /**
     * Sends the current gameData without reading the widgets again, so callers run updateGameData
     * first.
     */
    internal fun returnTimes() {
        val intent = Intent(MainActivity.AddTimeAction)
        intent.putExtra(MainActivity.GameDataKey, gameData.toJson())
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    private fun setupUI() {
        buildSpinners()
        updateSpinners()
        updateRotation()
    }

    private fun updateRotation() {
        this.findViewById<RadioButton>(if (gameData.isClockWise) R.id.cw else R.id.ccw)
            .isChecked = true
    }

    /**
     * Each selected spinner position equals its value, so it converts straight to milliseconds;
     * e.g. positions 1, 30 and 5 give 3600000 + 1800000 + 5000 = 5405000. All four columns are
     * read, and only the first nPlayers totals are kept, so hidden players are ignored.
     */
    private fun updateGameData() {
        val totals =
                buildPlayerViewsIds().map { ids ->
                    var total = 0
                    total += this.findViewById<Spinner>(ids.hr).selectedItemPosition * 60 * 60 * 1000
                    total += this.findViewById<Spinner>(ids.mi).selectedItemPosition * 60 * 1000
                    total += this.findViewById<Spinner>(ids.ss).selectedItemPosition * 1000
                    total
                }.slice(0 until nPlayers)
        
        // Direction comes from the cw button alone; unchecked means counterclockwise.
        val isClockWise = this.findViewById<RadioButton>(R.id.cw).isChecked
        gameData = GameData(totals, isClockWise)
    }

    private fun buildSpinners() {
        // Handles the player-count spinner, whose positions 0, 1 and 2 mean 2, 3 and 4 players.
        class NPListener: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val desiredNPlayers = position + 2
                // Pads with two copies of the first player's time and cuts to the desired count,
                // so added players start with player one's time; e.g. totals [300000, 240000] at
                // position 2 give [300000, 240000, 300000, 300000]. Lowering the count drops the
                // last players. Needs at least one total.
                val newTotals =
                        (gameData.totals + listOf(gameData.totals[0], gameData.totals[0])).slice(
                                0 until desiredNPlayers
                        )
                gameData = GameData(newTotals, gameData.isClockWise)
                // updateSpinners reloads the columns from the new totals and resets nPlayers,
                // which updateGameData relies on.
                updateSpinners()
                // Make AddTimeButton invisible if we have done a change compared to the original
                // number of players
                this@NewGameActivity.findViewById<View>(R.id.addTimeButton).visibility =
                        if(desiredNPlayers != origNPlayers) View.INVISIBLE else View.VISIBLE
            }
        }

        // A listener that also handles touches is registered for touch events too; that is how
        // TimeSpinnerListener tells a user change from one made by code.
        fun buildSpinner(id: Int, values: List<String>, l: AdapterView.OnItemSelectedListener?) {
            this.findViewById<Spinner>(id).apply {
                this.adapter =
                        ArrayAdapter(
                                this@NewGameActivity,
                                android.R.layout.simple_spinner_item,
                                values
                        ).apply{
                            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        }
                l?.let{
                    this.onItemSelectedListener = it
                    if(l is View.OnTouchListener) {this.setOnTouchListener(l)}
                }
            }
        }

        // Its three entries line up with the nPlayers - 2 position that updateSpinners selects.
        buildSpinner(R.id.nPlayers, listOf("2", "3", "4"), NPListener())

        // Each list is one column: the same field for all four players, first player first.
        val player_vs = buildPlayerViewsIds()
        val spinnerHrs = player_vs.map { findViewById<Spinner>(it.hr) }
        val spinnerMis = player_vs.map { findViewById<Spinner>(it.mi) }
        val spinnerSss = player_vs.map { findViewById<Spinner>(it.ss) }


        // One instance serves a whole column. A touch sets isTouched, and the next selection in
        // that column clears it; only when that selection is on the first player's spinner is the
        // value copied to the other three. So setting player one's time by hand fills in the rest,
        // while setSelection calls made by code don't cascade.
        class TimeSpinnerListener(val viewColumn: List<Spinner>) : AdapterView.OnItemSelectedListener, View.OnTouchListener {
            var isTouched = false
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                isTouched = true
                // Returning false lets the spinner handle the touch as usual.
                return false
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Runs for every selection, programmatic ones included, so gameData follows the
                // widgets.
                updateGameData()
                // We only do something if this listener is applied to the first one and the
                // object has been touched
                if(parent == viewColumn[0] && isTouched) {
                    viewColumn.drop(1).forEach{
                        it.setSelection(position)
                    }
                }
                // Cleared after any selection so a later programmatic change in this column isn't
                // taken for a user one.
                isTouched = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

       // One listener per column, so its isTouched flag is shared by that column's four spinners.
       val spinnerHrListener = TimeSpinnerListener(spinnerHrs)
       val spinnerMiListener = TimeSpinnerListener(spinnerMis)
       val spinnerSsListener = TimeSpinnerListener(spinnerSss)

        for (player_vi in player_vs) {
            // Hours run 0 to 9, minutes and seconds 0 to 59 in two digits, so each list position
            // equals its value.
            buildSpinner(player_vi.hr, (0..9).map { "$it" }, spinnerHrListener)
            buildSpinner(player_vi.mi, (0..59).map { "%1\$02d".format(it) }, spinnerMiListener)
            buildSpinner(player_vi.ss, (0..59).map { "%1\$02d".format(it) }, spinnerSsListener)
        }
    }

    /**
     * Pushes gameData into the widgets and hides the columns of players beyond the current count.
     */
    private fun updateSpinners() {
        fun updateSpinner(id: Int, value: Int) {
            this.findViewById<Spinner>(id).let {
                if (value != it.selectedItemPosition) it.setSelection(value)
            }
        }

        this.nPlayers = gameData.totals.size
        // The direction choice is hidden with two players and shown with three or four.
        this.findViewById<View>(R.id.rotation).visibility =
                when (nPlayers) {
                    2 -> View.GONE
                    else -> View.VISIBLE
                }

        // With nPlayers = 3 this selects position 1, which NPListener reads back as 3 players.
        updateSpinner(R.id.nPlayers, nPlayers - 2)

        buildPlayerViewsIds().forEachIndexed { idx, pl ->
            // Default the time to zero if there are no time data for this player
            val playerTotal = if (idx < nPlayers) gameData.totals[idx] else 0
            // Splits milliseconds into positions; e.g. 5405000 gives 1 hour, (5405000 % 3600000) /
            // 60000 = 30 minutes and (5405000 % 60000) / 1000 = 5 seconds. Milliseconds below a
            // second are dropped, and the hour spinner only has entries 0 to 9.
            updateSpinner(pl.hr, playerTotal / (3600 * 1000))
            updateSpinner(pl.mi, (playerTotal % (3600 * 1000)) / (60 * 1000))
            updateSpinner(pl.ss, (playerTotal % (60 * 1000)) / 1000)
            makeVisible(pl, idx < nPlayers)
        }
    }

    /**
     * Index i here lines up with totals[i] in gameData.
     */
    private fun buildPlayerViewsIds(): List<PlayerViewIds> {
        return listOf(
                PlayerViewIds(R.id.n1, R.id.hr1, R.id.mi1, R.id.ss1),
                PlayerViewIds(R.id.n2, R.id.hr2, R.id.mi2, R.id.ss2),
                PlayerViewIds(R.id.n3, R.id.hr3, R.id.mi3, R.id.ss3),
                PlayerViewIds(R.id.n4, R.id.hr4, R.id.mi4, R.id.ss4)
        )
    }

    private fun makeVisible(pl: PlayerViewIds, state: Boolean) {
        val visibility = if (state) View.VISIBLE else View.GONE
        this.findViewById<View>(pl.hr).visibility = visibility
        this.findViewById<View>(pl.mi).visibility = visibility
        this.findViewById<View>(pl.ss).visibility = visibility
        this.findViewById<View>(pl.np).visibility = visibility
    }

    private fun populateAbout() {
        val version = this.packageManager.getPackageInfo(this.packageName, 0).versionName
        val text = resources.getString(R.string.about, version)
        this.findViewById<TextView>(R.id.about).text = text
    }
}
