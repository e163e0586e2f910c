package com.example.ui.family

import com.example.data.model.Invitation
import com.example.ui.viewmodel.AccountViewModel

/** Declines the given invitation. */
internal class DeclineInvitationAction(
    private val account: AccountViewModel,
    private val invitation: Invitation,
) : () -> Unit {
    override fun invoke() { account.respondInvitation(invitation, false) }
}
