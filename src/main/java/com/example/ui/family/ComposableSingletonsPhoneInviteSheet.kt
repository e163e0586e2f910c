/*
 * Holds the fixed content slots for the phone invite sheet's buttons as top-level composable
 * lambdas with a RowScope receiver, so a button's content parameter can take them directly. Each
 * is created once, when the file's values are initialised, and reused on every recomposition
 * instead of being rebuilt. The slots with icons share one layout: an 18 dp icon, an 8 dp gap,
 * then the label.
 */
package com.example.ui.family

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.WhatsAppGreen

/**
 * Text-only slot, so it takes its color and text style from whichever button hosts it.
 */
internal val notThemSmsLambda: @Composable (RowScope.() -> Unit) = {
        Text("Not them? Send an invite code by SMS instead")
    }

/**
 * contentDescription is null because the label next to the icon already names the action, so a
 * screen reader announces it only once.
 */
internal val shareInviteLambda: @Composable (RowScope.() -> Unit) = {
                        Icon(
                            Icons.Outlined.Key,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Share an invite code instead")
                    }

/**
 * This is the only icon here with an explicit tint, the theme's brand green. The other icons take
 * the content color of their host button.
 */
internal val whatsAppLambda: @Composable (RowScope.() -> Unit) = {
                            Icon(
                                Icons.Outlined.Share,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = WhatsAppGreen,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Let them know on WhatsApp")
                        }

/**
 * This is the only label with an explicit style. titleSmall overrides the host button's default
 * text style.
 */
internal val sendSmsLambda: @Composable (RowScope.() -> Unit) = {
                        Icon(
                            Icons.Outlined.Sms,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Send by SMS", style = MaterialTheme.typography.titleSmall)
                    }

/**
 * From here down, each slot is a single Text and relies on its button for padding and color.
 */
internal val whatsAppLabelLambda: @Composable (RowScope.() -> Unit) = {
        Text("WhatsApp")
    }

internal val otherAppsLambda: @Composable (RowScope.() -> Unit) = {
        Text("Other apps")
    }

internal val inviteSomeoneElseLambda: @Composable (RowScope.() -> Unit) = {
        Text("Invite someone else")
    }

internal val doneLambda: @Composable (RowScope.() -> Unit) = {
        Text("Done")
    }
