package com.example.ui.family

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/** Runs the sheet's find with the entered number and country. */
internal class PhoneInviteFindAction9(
    private val focus: FocusManager,
    private val onFind: (String, String) -> Unit,
    private val number: MutableState<String>,
    private val countryIso: MutableState<String>,
) : () -> Unit {
    /**
     * Passes the holders themselves, so find reads the number and country as they are when
     * invoked.
     */
    override fun invoke() {
        findPhoneInvite(focus, onFind, number, countryIso)
    }
}
