package com.example.ui.family

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.model.Circle
import com.example.data.model.Invite
import com.example.ui.viewmodel.AccountViewModel

/** Lazy list item showing a sent invite together with its circle's name. */
internal class InviteItemContent(
    private val items: List<Invite>,
    private val account: AccountViewModel,
    private val circles: State<List<Circle>>,
    private val confirm: MutableState<ConfirmAction?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val invite = items[index]
        val name = circles.value.firstOrNull { it.id == invite.circleId }?.name.orEmpty()
        InviteRow(
            invite = invite, circleName = name,
            onShare = remember(account, invite) { ShowInviteAction(account, invite) },
            onRevoke = remember(invite) { RevokeInviteAction(invite, confirm) },
        )
    }
}
