/*
 * Shows a dialog with a password field and an OK button, and hands the typed text to the hosting
 * context through EnterPasswordDialogListener before closing. The host is captured in onAttach, so
 * the OK handler built in onCreateDialog relies on attach having run first.
 */
package com.lanraren.thousand

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

class PasswordDialogFragment : DialogFragment() {

    private var enterPasswordDialogListener: EnterPasswordDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener fails here, with a message naming that
            // host.
            enterPasswordDialogListener = context as EnterPasswordDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement EnterPasswordDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val view = View.inflate(activity, R.layout.password_dialog, null)
        alertDialogBuilder.setView(view)

        val password = view.findViewById<EditText>(R.id.password)
        val ok = view.findViewById<AppCompatButton>(R.id.ok)
        ok.setOnClickListener {
            // The text is passed even when empty, so the listener must handle a blank password.
            enterPasswordDialogListener?.okClicked(password.text.toString())
            dismiss()
        }
        return alertDialogBuilder.create()
    }

    interface EnterPasswordDialogListener {
        fun okClicked(password: String?)
    }
}
