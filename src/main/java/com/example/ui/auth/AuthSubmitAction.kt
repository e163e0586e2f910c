/*
 * Wraps an auth form submission as a no-argument callback. It captures the focus manager, the
 * account view model, the phone country, the auth state and the four field states, so it fits
 * wherever a plain () -> Unit is expected.
 */
package com.example.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import com.example.data.model.PhoneCountry
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.AuthUi

private class AuthSubmitAction(
    private val focus: FocusManager,
    private val account: AccountViewModel,
    private val country: PhoneCountry,
    private val authState: State<AuthUi>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The state holders are passed themselves, not their values, so submit gets whatever the
        // fields hold at the moment of the tap.
        submit(
            focus,
            account,
            country,
            authState,
            email,
            password,
            name,
            phone,
        )
    }
}
