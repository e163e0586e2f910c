package com.example.ui.family

import androidx.compose.runtime.MutableState
import com.example.data.model.Circle

/** Marks the given circle as the one being renamed. */
internal class StartRenameAction(
    private val circle: Circle,
    private val renaming: MutableState<Circle?>,
) : () -> Unit {
    override fun invoke() {
        renaming.value = circle
    }
}
