/*
 * Runs a chess clock screen for two, three or four players, each shown as a side panel. On start
 * it rebuilds the game data from saved instance state, or from preferences when the stored version
 * matches. It then picks a layout, orders and rotates the side views, and wraps each view in a
 * Side inside a Game with the center panel. A tap on a side plays a sound, passes the side's list
 * index to Game.press and keeps the screen on. Results from the new game and add-time screens come
 * back through onActivityResult, and the lifecycle callbacks pause the clock and later resume it.
 */
package com.beltabex.chessclock.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.beltabex.chessclock.R
import com.beltabex.chessclock.controller.TicTocManager
import com.beltabex.chessclock.model.Game
import com.beltabex.chessclock.model.PanelState
import com.beltabex.chessclock.model.Side
import com.beltabex.chessclock.view.PanelViewDisplay
import com.beltabex.chessclock.view.ScaleView
import com.beltabex.chessclock.view.SideViewDisplay

class MainActivity : AppCompatActivity() {
	companion object {
		val GameDataKey = "game"
		val GameDataVersionKey = "gameDataVersion"
		/**
		 * Stored game data is read back only when its saved version equals this value.
		 */
		val gameDataVersion = 1
		val NewGameAction = "com.beltabex.chessclock.NEW_GAME"
		val AddTimeAction = "com.beltabex.chessclock.ADD_TIME"
	}
	
	var game: Game? = null
	/**
	 * Set in onPause and cleared in onStop, so onResume restarts the clock only after a pause that
	 * was not followed by a stop.
	 */
	var wasTicking = false
	var clockWise = true
	var soundManager: SoundManager? = null
	/**
	 * Captured in onStart; when true, pausing leaves the keep-screen-on flag in place.
	 */
	var isKeepScreenOn = false
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		soundManager = SoundManager(this)
		val gameData = createGameData(savedInstanceState)
		setupUI(gameData)
	}
	
	private fun createGameData(savedInstanceState: Bundle?): GameData {
		val gameDataString: String?
		if (savedInstanceState != null) {
			gameDataString = savedInstanceState.getString(GameDataKey)
		} else {
			val settings = PreferenceManager.getDefaultSharedPreferences(this)
			val storedVersion = settings.getInt(GameDataVersionKey, 0)
			if (storedVersion == gameDataVersion) {
				gameDataString = settings.getString(GameDataKey, "")
			} else {
				// A version mismatch passes an empty string to GameData.fromJson.
				gameDataString = ""
			}
		}
		return GameData.fromJson(gameDataString)
	}
	
	fun setupUI(gameData: GameData) {
		val nSides = gameData.totals.size
		// The four-panel layout also serves three players, and findViews hides side3 in that case.
		if (nSides == 2) {
			setContentView(R.layout.activity_main2)
		} else {
			setContentView(R.layout.activity_main4)
		}
		val sideViews = findViews(nSides, gameData)
		rotateViews(nSides, sideViews)
		sideViews.forEachIndexed { index, view ->
			val numero = view.findViewById<TextView>(R.id.numero)
			numero.text = "${index + 1}"
		}
		// The three lists are paired by index, and zip stops at the shortest one; for example,
		// three totals with four views give three sides.
		val sides = gameData.totals.zip(gameData.elapseds).zip(sideViews) { totalAndElapsed, view ->
			val sideViewDisplay = SideViewDisplay(view, soundManager)
			Side(totalAndElapsed.first, sideViewDisplay, totalAndElapsed.second)
		}
		sides.zip(gameData.touched).forEach { sideAndTouched ->
			sideAndTouched.first.touchedNow = sideAndTouched.second
		}
		val ticTocManager = TicTocManager()
		
		val centerLayout = setupCenterPanel(gameData)
		
		val panelDisplay = PanelViewDisplay(centerLayout)
		panelDisplay.setPanelState( PanelState.Paused )
		
		game = Game(sides, ticTocManager, panelDisplay)
		
		// The index is the position in sideViews, so with counterclockwise order index 1 is layout
		// side3, not side1.
		sideViews.forEachIndexed { index, view ->
			view.setOnClickListener {
				soundManager?.playTap()
				game?.press(index)
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			}
		}
	}
	
	private fun rotateViews(nSides: Int, sideViews: List<ViewGroup>) {
		if (nSides == 2) {
			// For two players the second panel is turned to face the player across the table.
			sideViews[1].rotation = 180f
		} else if (nSides == 3) {
			sideViews[0].rotation = 0f
			sideViews[1].rotation = 180f
			sideViews[2].rotation = 180f
		} else {
			// In either order, layout side1 ends up at 180 degrees and side3 at 0: clockwise sets
			// sideViews[1] (side1) to 180, and counterclockwise sets sideViews[3] (side1) to 180.
			if (clockWise) {
				sideViews[0].rotation = 0f
				sideViews[1].rotation = 180f
				sideViews[2].rotation = 180f
				sideViews[3].rotation = 0f
			} else {
				sideViews[0].rotation = 0f
				sideViews[3].rotation = 180f
				sideViews[2].rotation = 180f
				sideViews[1].rotation = 0f
			}
		}
	}
	
	private fun findViews(nSides: Int, gameData: GameData): List<ViewGroup> {
		var sideViews: List<ViewGroup>
		if (nSides == 3) {
			val side4 = findViewById<ViewGroup>(R.id.side3)
			// INVISIBLE keeps the panel's space in the layout, unlike GONE.
			side4.visibility = View.INVISIBLE
		}
		if (nSides == 2) {
			sideViews = listOf(
				findViewById(R.id.side0),
				findViewById(R.id.side1)
			)
		} else {
			// Read only for three or more sides, so with two sides clockWise keeps its earlier
			// value.
			clockWise = gameData.isClockWise
			if (nSides == 3) {
				sideViews = if (clockWise) {
					listOf(
						findViewById(R.id.side0),
						findViewById(R.id.side1),
						findViewById(R.id.side2))
				} else {
					listOf(
						findViewById(R.id.side0),
						findViewById(R.id.side2),
						findViewById(R.id.side1))
				}
			} else {
				sideViews = if (clockWise) {
					listOf(
						findViewById(R.id.side0),
						findViewById(R.id.side1),
						findViewById(R.id.side2),
						findViewById(R.id.side3)
					)
				} else {
					listOf(
						findViewById(R.id.side0),
						findViewById(R.id.side3),
						findViewById(R.id.side2),
						findViewById(R.id.side1)
					)
				}
			}
		}
		return sideViews
	}
	
	private fun setupCenterPanel(gameData: GameData): ViewGroup {
		val centerLayout = findViewById<ViewGroup>(R.id.center)
		setupPauseButton(centerLayout)
		setupNewGameButton(centerLayout, gameData)
		return centerLayout
	}
	
	private fun setupPauseButton(ui: ViewGroup ) {
		val pauseButton = ui.findViewById<ImageButton>(R.id.pauseButton)
		pauseButton.setOnClickListener {
			pauseGame()
		}
		val settingsButton = ui.findViewById<ImageButton>(R.id.settingsButton)
		settingsButton.setOnClickListener {
			val settingsIntent = Intent(this, SettingsActivity::class.java)
			startActivity(settingsIntent)
		}
	}
	
	private fun pauseGame() {
		game?.pause()
		if (!isKeepScreenOn) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		}
	}
	
	private fun setupNewGameButton(centerLayout: ViewGroup, gameData: GameData) {
		val newGameButton = centerLayout.findViewById<ImageButton>(R.id.newGameButton)
		newGameButton.setOnClickListener {
			val dialogIntent = Intent(this, NewGameActivity::class.java)
			// This sends the data this UI was built from, not the current clock times.
			dialogIntent.putExtra(GameDataKey, gameData.toJson())
			// The request code is not checked in onActivityResult, which dispatches on the intent
			// action instead.
			startActivityForResult(dialogIntent, 1)
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		if (resultCode == Activity.RESULT_OK && intent != null) {
			val gameDataString = intent.getStringExtra(GameDataKey)
			if (gameDataString != null) {
				val gameData = GameData.fromJson(gameDataString)
				if (intent.action == NewGameAction) {
					setupNewGame(gameData, gameDataString)
				} else if (intent.action == AddTimeAction) {
					addTime(gameData)
				}
			}
		}
	}
	
	/**
	 * setupUI replaces the whole content view and Game, and only new games are saved to
	 * preferences. commit writes synchronously.
	 */
	private fun setupNewGame(gameData: GameData, gameDataString: String) {
		setupUI(gameData)
		val settings = PreferenceManager.getDefaultSharedPreferences(this)
		val editor = settings.edit()
		editor.putString(GameDataKey, gameDataString)
		editor.putInt(GameDataVersionKey, gameDataVersion)
		editor.commit()
	}
	
	private fun addTime(gameData: GameData) {
		val game = this.game
		if (game != null) {
			// New totals are added to the existing sides by index, and a new Game with a fresh
			// TicTocManager reuses the same panel display. The tap listeners read the game field,
			// so they reach this new Game.
			val sides = game.sides.zip(gameData.totals) { side, total ->
				side.addTime(total)
			}
			this.game = Game(sides, TicTocManager(), game.panelDisplay)
		}
	}
	
	override fun onStart() {
		super.onStart()
		
		val settings = PreferenceManager.getDefaultSharedPreferences(this)
		val showNumber = settings.getBoolean("showNumber", true)
		val showProgressBar = settings.getBoolean("showProgressBar", true)
		game?.sides?.forEach { side ->
			val view = (side.sideDisplay as SideViewDisplay).view
			val numero = view.findViewById<TextView>(R.id.numero)
			numero.visibility = if (showNumber) View.VISIBLE else View.GONE
			val progress = view.findViewById<ScaleView>(R.id.scale)
			progress.visibility = if (showProgressBar) View.VISIBLE else View.GONE
		}
		
		isKeepScreenOn = (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
	}
	
	override fun onResume() {
		super.onResume()
		val game = this.game
		if (wasTicking && game != null) {
			// Calls press again with the last pressed index to restart the clock that was running
			// before onPause.
			game.press(game.lastPressed)
		}
	}
	
	override fun onPause() {
		super.onPause()
		// This must be read before pauseGame stops the clock, or it would always be false.
		wasTicking = game?.isTicking ?: false
		pauseGame()
	}
	
	override fun onStop() {
		super.onStop()
		wasTicking = false
	}
	
	override fun onDestroy() {
		// The sound manager is released before the superclass tears down the activity.
		soundManager?.finish()
		super.onDestroy()
	}
	
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		return when (keyCode) {
			// Returning true consumes the volume keys, so they change the SoundManager volume
			// instead of the system volume.
			KeyEvent.KEYCODE_VOLUME_UP -> {
				soundManager?.volumeUp()

				true
			}
			KeyEvent.KEYCODE_VOLUME_DOWN -> {
				soundManager?.volumeDown()

				true
			}
			else -> {
				super.onKeyDown(keyCode, event)
			}
		}
	}
	
	/**
	 * Takes a snapshot of each side's total, elapsed and touched state plus the seating order, in
	 * the same form createGameData reads back.
	 */
	private fun createGameDataFromGame(game: Game): GameData {
		val totals = game.sides.map{ side ->
			side.totalMs
		}
		val elapseds = game.sides.map { side ->
			side.elapsedMs
		}
		val touched = game.sides.map { side ->
			side.touchedNow
		}
		return GameData(totals, elapseds, touched, clockWise)
	}
	
	override fun onSaveInstanceState(bundle: Bundle) {
		super.onSaveInstanceState(bundle)
		val game = this.game
		// Nothing is saved when no game exists, and createGameData then gets a null string from
		// the bundle.
		if (game != null) {
			bundle.putString(GameDataKey, createGameDataFromGame(game).toJson())
		}
	}
	
}
