/*
 * Holds fixed Compose content for a task editor sheet: icons, a title error message, button labels
 * and dialog titles. Each value is built once on a single object, so every caller gets the same
 * lambda instance. The receiver type decides which slot each value can fill. RowScope values go in
 * button content slots. The AnimatedVisibilityScope value goes inside AnimatedVisibility content.
 * Plain values go in icon or title slots.
 */
package com.example.ui.planner

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable singletons shared across recompositions to keep the lambdas
 * with no captured state stable and avoid recreation.
 */
internal object ComposableSingletonsTaskEditorSheetKt {
  /**
   * The content description is the only accessible label for an icon-only button.
   */
  internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = "Close") }

  /**
   * Because the receiver is AnimatedVisibilityScope, this can only run inside AnimatedVisibility
   * content. Colour and type come from the MaterialTheme in scope.
   */
  internal val titleErrorText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "Give your task a name first",
        modifier = Modifier.padding(start = 6.dp, top = 6.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
  }

  /**
   * Like the close icon, this icon carries its own label for screen readers.
   */
  internal val addStepIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, contentDescription = "Add step") }

  /**
   * The icon's description is null because the Text beside it already names the action, so it is
   * not announced twice.
   */
  internal val deleteTaskButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.DeleteOutline, contentDescription = null, modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error)
    Spacer(Modifier.width(6.dp))
    Text("Delete task", color = MaterialTheme.colorScheme.error)
  }

  /**
   * Error colour marks the destructive choice in the discard dialog.
   */
  internal val discardButtonContent: @Composable RowScope.() -> Unit = { Text("Discard", color = MaterialTheme.colorScheme.error) }

  internal val keepEditingButtonContent: @Composable RowScope.() -> Unit = { Text("Keep editing") }

  internal val discardChangesTitle: @Composable () -> Unit = { Text("Discard changes?") }

  internal val deleteButtonContent: @Composable RowScope.() -> Unit = { Text("Delete", color = MaterialTheme.colorScheme.error) }

  internal val cancelDeleteButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

  internal val deleteTaskTitle: @Composable () -> Unit = { Text("Delete this task?") }

  internal val dateOkButtonContent: @Composable RowScope.() -> Unit = { Text("OK") }

  internal val dateCancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

  /**
   * The time buttons repeat the date buttons' labels but are separate values, so either pair can
   * change alone.
   */
  internal val timeCancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

  internal val timeOkButtonContent: @Composable RowScope.() -> Unit = { Text("OK") }
}
