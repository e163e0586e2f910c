package com.example.ui.planner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.TaskItem
import com.example.notification.AlertSoundPlayer
import com.example.notification.NotificationHelper

/** The ringing alert: the sound plays until silence, dismiss, done or snooze stops it. */
@Composable
fun AlertPopupDialog(
    task: TaskItem,
    onSilence: () -> Unit,
    onDismiss: () -> Unit,
    onComplete: () -> Unit,
    onSnooze: (Int) -> Unit,
) {
    val context = LocalContext.current
    LaunchedEffect(task.id) { AlertSoundPlayer.startAlertSound(context) }
    AlertDialog(
        onDismissRequest = onSilence,
        properties = DialogProperties(dismissOnClickOutside = false),
        title = { Text(task.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(NotificationHelper.formatTime(context, task.time), style = MaterialTheme.typography.titleMedium)
                if (task.description.isNotBlank()) Text(task.description)
                TextButton(onClick = onSilence) { Text("Silence") }
            }
        },
        confirmButton = { Button(onClick = onComplete) { Text("Done") } },
        dismissButton = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedButton(onClick = { onSnooze(10) }) { Text("Snooze 10 min") }
                TextButton(onClick = onDismiss) { Text("Dismiss") }
            }
        },
    )
}
