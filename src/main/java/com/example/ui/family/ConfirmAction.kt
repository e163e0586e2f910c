/*
 * Describes the three destructive circle actions that need user confirmation. Each case carries
 * the data it acts on plus the dialog's title, body and button text. A dialog can read the strings
 * from any case, while the handler matches the concrete subclass to carry out the action.
 */
package com.example.ui.family

import com.example.data.model.Circle
import com.example.data.model.Invite
import com.example.data.model.Member

internal sealed interface ConfirmAction {
    val title: String
    val message: String
    val confirmLabel: String

    /**
     * The strings are built once at construction from the current names, so a later rename is not
     * reflected.
     */
    data class Leave(val circle: Circle) : ConfirmAction {
        override val title = "Leave ${circle.name}?"
        override val message = "You'll stop seeing their schedules and they'll stop seeing yours. You can rejoin with a new invite."
        override val confirmLabel = "Leave"
    }

    data class Remove(val circle: Circle, val member: Member) : ConfirmAction {
        override val title = "Remove ${member.displayName}?"
        override val message = "They'll no longer see or edit schedules in ${circle.name}."
        override val confirmLabel = "Remove"
    }

    data class Revoke(val invite: Invite) : ConfirmAction {
        override val title = "Cancel invite ${invite.displayCode}?"
        override val message = "Anyone holding this code won't be able to join."
        override val confirmLabel = "Cancel invite"
    }
}
