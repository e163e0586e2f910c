package com.example.ui.family

import com.example.data.model.Invite
import com.example.ui.viewmodel.AccountViewModel

/** Shows the given invite. */
internal class ShowInviteAction(
    private val account: AccountViewModel,
    private val invite: Invite,
) : () -> Unit {
    override fun invoke() = account.showInvite(invite)
}
