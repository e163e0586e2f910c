package com.example.ui.family

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.model.Invitation
import com.example.ui.viewmodel.AccountViewModel

/** Lazy list item showing a received invitation; disabled while busy. */
internal class InvitationItemContent(
    private val items: List<Invitation>,
    private val account: AccountViewModel,
    private val busy: State<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val invitation = items[index]
        val enabled = !busy.value
        InvitationCard(
            invitation = invitation, enabled = enabled,
            onAccept = remember(account, invitation) { AcceptInvitationAction(account, invitation) },
            onDecline = remember(account, invitation) { DeclineInvitationAction(account, invitation) },
        )
    }
}
