/*
 * Supplies fixed composable pieces for a code-entry dialog: a dimmed sample code as placeholder, a
 * paste icon, and plain labels for confirm and cancel buttons, each created once and reused.
 */
package com.example.ui.family

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsJoinDialogKt {
  /**
   * Alpha 0.5 on onSurfaceVariant dims the sample so it reads as a hint rather than entered text.
   */
  val codePlaceholder: @Composable () -> Unit = {
    Text(
      text = "ABCD-EFGH",
      color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
      style = codeStyle()
    )
  }

  /**
   * Unlike the other icons, this one has a content description, since it carries no visible label.
   */
  val pasteCodeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.ContentPaste,
      contentDescription = "Paste code"
    )
  }

  val doneButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Done")
  }

  val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
}
