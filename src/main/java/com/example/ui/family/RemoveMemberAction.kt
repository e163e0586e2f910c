package com.example.ui.family

import androidx.compose.runtime.MutableState
import com.example.data.model.Circle
import com.example.data.model.Member

/** Asks for confirmation before removing a member from the given circle. */
internal class RemoveMemberAction(
    private val circle: Circle,
    private val confirm: MutableState<ConfirmAction?>,
) : (Member) -> Unit {
    override fun invoke(m: Member) {
        confirm.value = ConfirmAction.Remove(circle, m)
    }
}
