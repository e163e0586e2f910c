package com.example.ui.family

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/** Runs the sheet's find with the entered number and country. */
internal class PhoneInviteFindAction6(
    private val focus: FocusManager,
    private val onFind: (String, String) -> Unit,
    private val number: MutableState<String>,
    private val countryIso: MutableState<String>,
) : () -> Unit {
    /**
     * State holders are passed, not their values, so find sees the number and country current at
     * invoke time.
     */
    override fun invoke() {
        findPhoneInvite(focus, onFind, number, countryIso)
    }
}
