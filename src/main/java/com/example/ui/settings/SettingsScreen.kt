package com.example.ui.settings

import androidx.compose.runtime.Composable
import com.example.ui.viewmodel.AccountViewModel

/** TODO(#8): placeholder; the Settings tab's screen is not written yet and shows nothing. */
@Composable
fun SettingsScreen(account: AccountViewModel, onOpenAuth: () -> Unit) {
}

/** TODO(#8): placeholder; the About card is not written yet and shows nothing. */
@Composable
internal fun AboutCard() {
}
