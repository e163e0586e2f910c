/*
 * Renders the Settings tab as one lazy list whose sections read account state from
 * AccountViewModel flows and send user actions back to it. Permission flags are held in local
 * state. They are read again on every resume and after the notification request returns, so each
 * row updates after a trip to a system page. Backup export and import go through document-picker
 * launchers that hand the chosen URI to the view model; cancelling a picker does nothing. Four
 * boolean flags choose which dialog appears after the list, and dismissing a dialog clears its own
 * flag.
 */
package com.example.ui.settings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.common.DateFmt
import com.example.ui.common.EditPhoneDialog
import com.example.ui.theme.ThemeMode
import com.example.ui.theme.ThemeSettings
import com.example.ui.viewmodel.AccountViewModel
import kotlinx.coroutines.launch
import com.example.ui.settings.ComposableSingletonsSettingsScreenKt as Pieces

/**
 * The Settings tab: permissions, theme, backup, the account and about. Its texts and sections are
 * the lambdas of ComposableSingletonsSettingsScreenKt.
 */
@Composable
fun SettingsScreen(account: AccountViewModel, onOpenAuth: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values pause in the background and pick up the latest value on return.
    val session by account.currentSession.collectAsStateWithLifecycle()
    val status by account.syncStatus.collectAsStateWithLifecycle()
    val myPhone by account.myPhone.collectAsStateWithLifecycle()
    val theme by ThemeSettings.mode(context).collectAsStateWithLifecycle()
    // This reads the flags once, at first composition. Later reads come only from the resume
    // observer and the notification request callback below.
    var permissions by remember { mutableStateOf(PermissionState.read(context)) }
    var editName by remember { mutableStateOf(false) }
    var editPhone by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // This is kept as a MutableState object rather than a delegate because the sign-out handler
    // passes the holder itself to signOutUnsyncedCheck, not a copied Boolean.
    val confirmSignOut = remember { mutableStateOf(false) }

    // Read again on every resume, so a grant made in the system's page shows at once.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) permissions = PermissionState.read(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }
    // RequestPermission reports a granted flag, but this callback ignores it and re-reads every
    // permission, so all the rows match the system.
    val askNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permissions = PermissionState.read(context)
    }
    // CreateDocument gives back null when the user backs out of the picker, and let then skips the
    // export. Otherwise the new document's URI goes to exportBackup.
    val exportTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let(account::exportBackup)
    }
    // The same null rule applies as for export: only a document that was actually picked reaches
    // importBackup.
    val importFrom = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(account::importBackup)
    }
    // This opens a system settings page for this app through a package: URI. NEW_TASK is added
    // because the context comes from LocalContext and need not be an Activity.
    fun openSystemPage(action: String) {
        context.startActivity(Intent(action, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    LazyColumn(
        Modifier.fillMaxSize().testTag("settings_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fixed headings and sections are prebuilt lambdas from Pieces. Only the items that read
        // state are written inline.
        item(content = Pieces.settingsHeaderItem)
        item(content = Pieces.alarmsLabelItem)
        item {
            Card {
                PermissionRow("Notifications", permissions.notifications) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. On older
                    // releases there is nothing to request, so the row opens the app's
                    // notification settings instead.
                    if (Build.VERSION.SDK_INT >= 33) askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
                    else openSystemPage(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                }
                PermissionRow("Exact alarms", permissions.exactAlarms) {
                    openSystemPage(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                }
                PermissionRow("Full-screen alerts", permissions.fullScreen) {
                    openSystemPage(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
                }
            }
        }
        item(content = Pieces.appearanceLabelItem)
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per ThemeMode, in declaration order. The chip equal to the
                // collected theme shows as selected, and a click stores that mode through
                // ThemeSettings.
                ThemeMode.values().forEach { mode ->
                    FilterChip(theme == mode, { ThemeSettings.set(context, mode) }, { Text(mode.label) })
                }
            }
        }
        item(content = Pieces.backupLabelItem)
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The suggested file name carries DateFmt.today(), and the system picker lets the
                // user change it before saving.
                OutlinedButton(onClick = { exportTo.launch("day-planner-backup-${DateFmt.today()}.json") }) { Text("Export backup") }
                OutlinedButton(onClick = { importFrom.launch(arrayOf("application/json", "text/plain", "*/*")) }) { Text("Import backup") }
            }
        }
        item(content = Pieces.accountLabelItem)
        item {
            // session is copied into a local so the null check below can smart-cast; a delegated
            // property cannot be smart-cast.
            val me = session
            Card {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (me == null) {
                        Text("Sign in to share your planner with family and keep it safe in the cloud.")
                        Button(onClick = onOpenAuth, content = Pieces.signInButtonContent)
                    } else {
                        Text(me.email, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        SettingRow("Display name", me.displayName) { editName = true }
                        // ifBlank shows the prompt for an empty or whitespace-only number.
                        SettingRow("Mobile number", myPhone.ifBlank { "Add your mobile number" }) { editPhone = true }
                        // The branches are checked in order: an active sync wins over offline, and
                        // offline hides any stored error. A lastSyncedAt of 0 or less counts as
                        // never synced. For example, isSyncing true with an error set still shows
                        // Syncing….
                        Text(
                            when {
                                status.isSyncing -> "Syncing…"
                                status.isOffline -> "You're offline"
                                status.error != null -> status.error!!
                                status.lastSyncedAt > 0 -> "Last synced ${DateFmt.relativePast(status.lastSyncedAt)}"
                                else -> "Not synced yet"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        OutlinedButton(onClick = { account.syncNow() }, content = Pieces.syncNowButtonContent)
                        // The unsynced check runs in a coroutine. The app signs out at once only
                        // if the check left confirmSignOut false; when it is true, the
                        // confirmation dialog below takes over.
                        TextButton(onClick = {
                            scope.launch {
                                signOutUnsyncedCheck(account, confirmSignOut)
                                if (!confirmSignOut.value) account.signOut()
                            }
                        }, content = Pieces.signOutButtonContent)
                        TextButton(onClick = { confirmDelete = true }) {
                            Text("Delete account", color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
        item(content = Pieces.aboutLabelItem)
        item(content = Pieces.aboutCardItem)
        item(content = Pieces.copyrightFooterItem)
    }

    if (editName) {
        // remember sits inside the if, so the text is dropped when the dialog closes and each
        // opening starts from the current display name. orEmpty gives an empty field when there is
        // no session.
        var name by remember { mutableStateOf(session?.displayName.orEmpty()) }
        AlertDialog(
            onDismissRequest = { editName = false },
            title = Pieces.displayNameTitle,
            text = {
                OutlinedTextField(name, { name = it }, singleLine = true, modifier = Modifier.testTag("display_name_field"))
            },
            confirmButton = {
                TextButton(onClick = { account.updateName(name); editName = false }, content = Pieces.saveNameButtonContent)
            },
            dismissButton = { TextButton(onClick = { editName = false }, content = Pieces.cancelNameButtonContent) },
        )
    }
    if (editPhone) {
        // The dialog closes on save only when savePhone calls the callback passed to it.
        // Dismissing closes it directly.
        EditPhoneDialog(
            currentE164 = myPhone,
            onSave = { raw, country -> account.savePhone(raw, country) { editPhone = false } },
            onDismiss = { editPhone = false },
        )
    }
    // This dialog shows while confirmSignOut is true. Its confirm button clears the flag before
    // calling signOut.
    if (confirmSignOut.value) {
        AlertDialog(
            onDismissRequest = { confirmSignOut.value = false },
            title = Pieces.signOutTitle,
            text = { Text("Some changes haven't reached the cloud yet. Signing out now loses them.") },
            confirmButton = {
                TextButton(onClick = { confirmSignOut.value = false; account.signOut() }, content = Pieces.signOutButtonContent)
            },
            dismissButton = { TextButton(onClick = { confirmSignOut.value = false }, content = Pieces.cancelSignOutButtonContent) },
        )
    }
    if (confirmDelete) {
        // As with the name field, typed resets to empty on each opening because its remember lives
        // inside the if.
        var typed by remember { mutableStateOf("") }
        // Delete stays disabled until the field equals DELETE exactly, case and spaces included.
        // So delete, or DELETE with a trailing space, leaves it off.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            icon = Pieces.deleteAccountIcon,
            title = Pieces.deleteAccountTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Your groups, invites and cloud tasks go away for good.")
                    OutlinedTextField(typed, { typed = it }, label = Pieces.typeDeleteLabel,
                        singleLine = true, modifier = Modifier.testTag("delete_confirm_field"))
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { confirmDelete = false; account.deleteAccount() },
                    enabled = typed == "DELETE",
                    content = Pieces.deleteForeverButtonContent,
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = Pieces.cancelDeleteButtonContent) },
        )
    }
}

/** A permission and its state, with Allow while it is missing. */
@Composable
private fun PermissionRow(label: String, granted: Boolean, onAllow: () -> Unit) {
    // weight(1f) on the text column takes up the free width, which pushes the Allow button to the
    // end of the row.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label)
            Text(
                if (granted) "Allowed" else "Not allowed",
                color = if (granted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Allow appears only while the permission is missing; a granted row shows just its state.
        if (!granted) TextButton(onClick = onAllow, content = Pieces.allowButtonContent)
    }
}

/**
 * Shows a labelled value and makes the whole row the click target. clickable is applied before
 * padding, so the padded area also responds to taps.
 */
@Composable
private fun SettingRow(label: String, value: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value)
    }
}

/** Links to the website, the privacy page, an email to the maker and the share sheet. */
@Composable
internal fun AboutCard() {
    val context = LocalContext.current
    Card {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            TextButton(onClick = { About.open(context, About.WEBSITE) }) { Text("Website") }
            TextButton(onClick = { About.open(context, About.PRIVACY) }) { Text("Privacy policy") }
            TextButton(onClick = { About.email(context) }) { Text("Email ${About.MAKER}") }
            TextButton(onClick = { About.share(context) }) { Text("Tell a friend") }
        }
    }
}
