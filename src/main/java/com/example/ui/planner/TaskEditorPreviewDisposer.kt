package com.example.ui.planner

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.example.notification.AlertSoundPlayer

/** Stops a running alert sound preview when the editor leaves the composition. */
class TaskEditorPreviewDisposer(private val previewing: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() {
        // Skipped when previewing is false, so dispose issues no stop call then.
        if (previewing.value) {
            AlertSoundPlayer.stopAlertSound()
        }
    }
}
