/*
 * Renders the card for one row of the circle list and builds its four actions, each cached in the
 * composition so the same instance survives recompositions until what it is keyed on changes. The
 * invite action is keyed on both the view model and the circle; rename, remove and leave are keyed
 * only on the circle, so the renaming and confirm holders are not part of their keys.
 */
package com.example.ui.family

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.runtime.currentComposer
import com.example.data.auth.Session
import com.example.data.model.Circle
import com.example.ui.viewmodel.AccountViewModel

/** One row of the circle list: the card of the circle at [index], with its actions remembered per circle. */
@Composable
internal fun LazyItemScope.FamilyScreenItemContent(
    items: List<Circle>,
    index: Int,
    me: Session,
    account: AccountViewModel,
    renaming: MutableState<Circle?>,
    confirm: MutableState<ConfirmAction?>,
) {
    val circle = items[index]
    val userId = me.userId
    val composer = currentComposer
    // `or` rather than `||` makes both changedInstance checks run on every composition, so the
    // composer's sequence of remembered slots stays the same whichever check changes.
    val onInvite = composer.cache(composer.changedInstance(account) or composer.changedInstance(circle)) {
        OpenPhoneInviteAction(account, circle)
    }
    val onRename = composer.cache(composer.changedInstance(circle)) {
        StartRenameAction(circle, renaming)
    }
    val onRemove = composer.cache(composer.changedInstance(circle)) {
        RemoveMemberAction(circle, confirm)
    }
    val onLeave = composer.cache(composer.changedInstance(circle)) {
        LeaveCircleAction(circle, confirm)
    }
    CircleCard(circle, userId, onInvite, onRename, onRemove, onLeave)
}
