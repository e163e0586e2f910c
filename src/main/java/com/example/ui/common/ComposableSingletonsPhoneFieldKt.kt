/*
 * Supplies fixed composable lambdas for a phone-number UI: a "Cancel" text label for a button row,
 * a plain phone icon and a contacts icon. Each is held in a top-level value, so callers reuse the
 * same lambda instance.
 */
package com.example.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
}

/**
 * A null contentDescription marks this icon as decorative, so accessibility services skip it.
 */
internal val phoneIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.PhoneAndroid,
        contentDescription = null,
    )
}

/**
 * The tint is read from MaterialTheme when the lambda is composed, so it follows whichever theme
 * is active.
 */
internal val contactsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Contacts,
        contentDescription = "Choose from contacts",
        tint = MaterialTheme.colorScheme.primary
    )
}
