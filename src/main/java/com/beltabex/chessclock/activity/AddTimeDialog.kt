/*
 * Shows a confirmation dialog that lists each side's total time, runs a callback when the user
 * presses OK, and lets the user stop future prompts through a shared preference. The totals are
 * copied into the fragment arguments at construction. An instance the framework rebuilds through
 * the no-argument constructor can therefore still show them, and its OK goes to the activity
 * instead of the lost callback.
 */
package com.beltabex.chessclock.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.beltabex.chessclock.R
import com.beltabex.chessclock.view.SideViewDisplay

class AddTimeDialog(val totals: List<Int>, val onOK: () -> Unit) : DialogFragment() {

    /**
     * The framework recreates the dialog through this constructor, for example after a rotation.
     * The totals then come back from the arguments, and OK goes to the recreated NewGameActivity.
     */
    constructor() : this(listOf(), {})

    companion object {
        private const val ShowTimeDialogKey = "showAddTimeDialog"
        val showTimeDialogKey get() = ShowTimeDialogKey
        private const val TotalsKey = "totals"
    }

    init {
        // Runs for every constructor, so the no-argument path stores an empty list here.
        arguments = Bundle().apply { putIntegerArrayList(TotalsKey, ArrayList(totals)) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity ?: throw IllegalStateException("Activity cannot be null")
        val builder = AlertDialog.Builder(activity)

        // Each total goes through msToText, loses its last two characters, and is numbered from 1.
        // The lines are then joined with a newline and a four-space indent, so two totals give "
        // 1  a\n    2  b".
        val s = (arguments?.getIntegerArrayList(TotalsKey) ?: totals)
            .map { SideViewDisplay.msToText(it) }
            .map { it.substring(0, it.length - 2) }
            .mapIndexed { i, text -> (i + 1).toString() + "  " + text }
            .joinToString("\n    ", "    ")

        val dialogView = activity.layoutInflater.inflate(R.layout.add_time_dialog, null)
        val dialogText = dialogView.findViewById<TextView>(R.id.dialogText)
        dialogText.text = resources.getString(R.string.addTimeDialogFmt, s)

        val dontAsk = dialogView.findViewById<CheckBox>(R.id.dontAsk)
        // Checking the box stores false under showTimeDialogKey, so the stored value means "keep
        // showing". commit writes it synchronously.
        dontAsk.setOnCheckedChangeListener { _, isChecked ->
            val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            editor.putBoolean(showTimeDialogKey, !isChecked)
            editor.commit()
        }

        builder.setView(dialogView)
        // Only OK runs onOK; Cancel just dismisses. A recreated dialog has lost its onOK.
        builder.setPositiveButton(getString(R.string.OK)) { _,_ ->
            if (savedInstanceState == null) onOK() else (activity as NewGameActivity).returnTimes()
        }
        builder.setNegativeButton(getString(R.string.Cancel)) { _,_ -> }

        return builder.create()
    }
}
