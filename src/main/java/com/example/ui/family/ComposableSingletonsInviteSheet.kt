/*
 * Supplies four fixed button bodies for an invite sheet, each laid out in a RowScope so it fits a
 * Button's content slot: an 18 dp outlined icon, an 8 dp gap, then a text label. Because they are
 * vals on an object, each lambda is built once and reused on every composition. The icons pass a
 * null contentDescription, so accessibility services announce only the label.
 */
package com.example.ui.family

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsInviteSheetKt {
  /**
   * Only this label sets titleSmall explicitly; the other three use the text style that the
   * enclosing button provides.
   */
  val sendOnWhatsAppButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      modifier = Modifier.size(18.dp),
      imageVector = Icons.Outlined.Share,
      contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
      text = "Send on WhatsApp",
      style = MaterialTheme.typography.titleSmall
    )
  }

  /**
   * Uses the ContentCopy icon, the only one here that is not Share.
   */
  val copyCodeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      modifier = Modifier.size(18.dp),
      imageVector = Icons.Outlined.ContentCopy,
      contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Copy code")
  }

  /**
   * Same Share icon and layout as the WhatsApp and Share entries; only the label text differs.
   */
  val otherAppsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      modifier = Modifier.size(18.dp),
      imageVector = Icons.Outlined.Share,
      contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Other apps")
  }

  val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      modifier = Modifier.size(18.dp),
      imageVector = Icons.Outlined.Share,
      contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Share")
  }
}
