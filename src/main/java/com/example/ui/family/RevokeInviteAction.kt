package com.example.ui.family

import androidx.compose.runtime.MutableState
import com.example.data.model.Invite

/** Asks for confirmation before revoking the given invite. */
internal class RevokeInviteAction(
    private val invite: Invite,
    private val confirm: MutableState<ConfirmAction?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = ConfirmAction.Revoke(invite)
    }
}
