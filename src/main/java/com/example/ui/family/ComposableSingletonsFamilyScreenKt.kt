/*
 * Holds the family screen's fixed pieces of UI as top-level composable lambdas, so each is built
 * once and the same instance is passed on every recomposition. The lambdas fill three kinds of
 * slot. The LazyItemScope ones are list items, the RowScope ones are content laid out in a row,
 * and the no-receiver ones fill title, icon and text slots. None of them reads state or takes
 * arguments, so each draws the same UI every time.
 */
package com.example.ui.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.EventNote
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.DriveFileRenameOutline
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.common.SectionLabel

/**
 * The 4.dp horizontal padding lines the heading text up with the section labels below, which use a
 * 4.dp start inset.
 */
internal val familyHeaderItem: @Composable LazyItemScope.() -> Unit = { Column(Modifier.padding(horizontal = 4.dp)) {
    Text("Family & friends", style = MaterialTheme.typography.headlineSmall)
    Text("Everyone in a group can see and edit each other's schedule.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium)
} }

/**
 * Only a start inset is applied here, whereas the open-invites label also adds top spacing to
 * separate it from the list above.
 */
internal val invitationsForYouLabelItem: @Composable LazyItemScope.() -> Unit = { SectionLabel("Invitations for you", Modifier.padding(start = 4.dp)) }

/**
 * Icon-plus-label contents share one layout: an 18.dp icon, an 8.dp gap, then the text. The icon's
 * null description marks it as decorative, because the text already names the action.
 */
internal val inviteButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.PersonAdd, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("Invite") }

internal val joinWithCodeButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Key, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("Join with code") }

internal val tryAgainButtonContent: @Composable RowScope.() -> Unit = { Text("Try again") }

/**
 * The 8.dp top padding sets this label apart from the items that come before it.
 */
internal val openInvitesLabelItem: @Composable LazyItemScope.() -> Unit = { SectionLabel("Open invites", Modifier.padding(start = 4.dp, top = 8.dp)) }

/**
 * This item and the empty-state item both draw HowItWorks(), so the explainer looks the same
 * whether or not a group exists.
 */
internal val howItWorksItem: @Composable LazyItemScope.() -> Unit = { HowItWorks() }

internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val saveButtonContent: @Composable RowScope.() -> Unit = { Text("Save") }

/**
 * This has the same content as the plain cancel content but is a separate instance, so each call
 * site keeps its own lambda.
 */
internal val cancelRenameButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val renameGroupTitle: @Composable () -> Unit = { Text("Rename group") }

/**
 * Unlike the other icons here, this one carries a content description, because no text sits beside
 * it to name the action.
 */
internal val groupOptionsIcon: @Composable () -> Unit = { Icon(Icons.Filled.MoreVert, "Group options") }

internal val inviteSomeoneMenuText: @Composable () -> Unit = { Text("Invite someone") }

internal val inviteSomeoneMenuIcon: @Composable () -> Unit = { Icon(Icons.Outlined.PersonAdd, null) }

internal val renameGroupMenuText: @Composable () -> Unit = { Text("Rename group") }

internal val renameGroupMenuIcon: @Composable () -> Unit = { Icon(Icons.Outlined.DriveFileRenameOutline, null) }

/**
 * The error colour on both the text and the icon of the leave entry marks it as the destructive
 * option in the menu.
 */
internal val leaveGroupMenuText: @Composable () -> Unit = { Text("Leave group", color = MaterialTheme.colorScheme.error) }

internal val leaveGroupMenuIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ExitToApp, null, tint = MaterialTheme.colorScheme.error) }

/**
 * This uses a 6.dp gap instead of 8.dp, which keeps the longer label compact within the button.
 */
internal val inviteFirstMemberButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.PersonAdd, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Invite your first family member") }

internal val cancelErrorButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel", color = MaterialTheme.colorScheme.error) }

/**
 * The column has 18.dp padding and 14.dp spacing, so the title and the three steps are separated
 * by three 14.dp gaps.
 */
internal val howItWorksContent: @Composable () -> Unit = { Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    Text("How sharing works", style = MaterialTheme.typography.titleSmall)
    Step(Icons.Outlined.PersonAdd, "Invite by mobile number",
        "If they're on Day Planner, they get your invite in the app. If not, send them a one-time code by SMS or WhatsApp.")
    Step(Icons.AutoMirrored.Outlined.EventNote, "Plan together",
        "Once they join, you both see each other's full schedule and can add tasks for each other.")
    Step(Icons.Outlined.NotificationsActive, "Reminders ring on the right phone",
        "A task's alarm rings for the person whose schedule it's on.")
} }

/**
 * The titleSmall style makes this primary call to action stand out more than the other button
 * labels.
 */
internal val getStartedButtonContent: @Composable RowScope.() -> Unit = { Text("Get started — it's free", style = MaterialTheme.typography.titleSmall) }

internal val haveInviteCodeButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Key, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("I have an invite code") }

internal val emptyStateHowItWorksItem: @Composable LazyItemScope.() -> Unit = { HowItWorks() }

internal val declineButtonContent: @Composable RowScope.() -> Unit = { Text("Decline") }

internal val acceptButtonContent: @Composable RowScope.() -> Unit = { Text("Accept") }

internal val addButtonContent: @Composable RowScope.() -> Unit = { Text("Add") }
