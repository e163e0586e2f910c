package com.example.ui.family

import androidx.compose.runtime.MutableState
import com.example.data.model.Circle

/** Asks for confirmation before leaving the given circle. */
internal class LeaveCircleAction(
    private val circle: Circle,
    private val confirm: MutableState<ConfirmAction?>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = ConfirmAction.Leave(circle)
    }
}
