/*
 * Holds fixed Compose content for the settings screen: section labels, list items, button labels
 * and dialog titles. Each piece is an object property, so it is built once and the same lambda
 * instance is handed out on every use. The receiver type shows where each one fits: LazyItemScope
 * ones go in lazy list items, RowScope ones fill button content slots, and plain ones fill dialog
 * title, icon or label slots. Apart from the footer, which reads the calendar year on each
 * composition, none of them captures or shares state.
 */
package com.example.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.common.SectionLabel
import java.util.Calendar

// Shared composable lambdas used by the settings screen: list items, button contents and dialog texts.
object ComposableSingletonsSettingsScreenKt {
    /**
     * Screen heading at headlineSmall size. It has only start and bottom padding, so it sits flush
     * with the list's top edge.
     */
    internal val settingsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Settings",
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            style = MaterialTheme.typography.headlineSmall,
        )
    }
    internal val signInButtonContent: @Composable RowScope.() -> Unit = {
        Text("Sign in or create account")
    }
    /**
     * The icon's contentDescription is null, so accessibility services skip it and rely on the
     * "Sync now" text. The 18dp icon and 6dp spacer set the gap before the label.
     */
    internal val syncNowButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Sync,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Sync now")
    }
    /**
     * All five section labels use the same padding, top 8dp and start 4dp. Change them together to
     * keep the spacing even.
     */
    internal val alarmsLabelItem: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = "Alarms & notifications",
            modifier = Modifier.padding(top = 8.dp, start = 4.dp),
        )
    }
    internal val appearanceLabelItem: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = "Appearance",
            modifier = Modifier.padding(top = 8.dp, start = 4.dp),
        )
    }
    internal val backupLabelItem: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = "Backup",
            modifier = Modifier.padding(top = 8.dp, start = 4.dp),
        )
    }
    /**
     * Same label layout as the others. Only the line break after the type differs.
     */
    internal val accountLabelItem: @Composable LazyItemScope.() -> Unit =
        {
            SectionLabel(
                text = "Account",
                modifier = Modifier.padding(top = 8.dp, start = 4.dp),
            )
        }
    internal val aboutLabelItem: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(
            text = "About",
            modifier = Modifier.padding(top = 8.dp, start = 4.dp),
        )
    }
    /**
     * Wraps AboutCard with no arguments, so the card gets no data from this list item.
     */
    internal val aboutCardItem: @Composable LazyItemScope.() -> Unit = {
        AboutCard()
    }
    // Footer with the current year.
    internal val copyrightFooterItem: @Composable LazyItemScope.() -> Unit = {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        Text(
            text = "© $year Acme Studio. All rights reserved.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 12.dp),
            textAlign = TextAlign.Center,
        )
    }
    /**
     * Confirm label for the display name dialog, which uses the displayNameTitle below.
     */
    internal val saveNameButtonContent: @Composable RowScope.() -> Unit = {
        Text("Save")
    }
    internal val cancelNameButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    internal val displayNameTitle: @Composable () -> Unit = {
        Text("Display name")
    }
    /**
     * A separate Cancel lambda for the delete dialog. It matches the other Cancel ones, but
     * editing one leaves the others unchanged.
     */
    internal val cancelDeleteButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    /**
     * Error color marks the irreversible action, matching the tinted icon below.
     */
    internal val deleteForeverButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete forever",
            color = MaterialTheme.colorScheme.error,
        )
    }
    /**
     * Decorative only, with no contentDescription. The dialog title carries the meaning, and the
     * error tint matches the delete button.
     */
    internal val deleteAccountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.DeleteForever,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )
    }
    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text("Delete your account?")
    }
    /**
     * The confirmation word appears literally and in upper case inside this label text.
     */
    internal val typeDeleteLabel: @Composable () -> Unit = {
        Text("Type DELETE to confirm")
    }
    /**
     * Drawn in the error color, like the delete button, to mark it as the weighty choice.
     */
    internal val signOutButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Sign out",
            color = MaterialTheme.colorScheme.error,
        )
    }
    internal val cancelSignOutButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    internal val signOutTitle: @Composable () -> Unit = {
        Text("Sign out?")
    }
    /**
     * A bare "Allow" label with no icon or color.
     */
    internal val allowButtonContent: @Composable RowScope.() -> Unit = {
        Text("Allow")
    }
}
