package com.example.ui.family

import com.example.data.model.Circle
import com.example.ui.viewmodel.AccountViewModel

/** Opens the phone invite flow for the given circle. */
internal class OpenPhoneInviteAction(
    private val account: AccountViewModel,
    private val circle: Circle,
) : () -> Unit {
    override fun invoke() = account.openPhoneInvite(circle.id)
}
