/*
 * Root composable of the planner UI. It shows three tabs under a bottom navigation bar, a shared
 * snackbar, and a full-screen sign-in overlay. Modal sheets and dialogs appear whenever their
 * view-model state is non-null. State flows from PlannerViewModel and AccountViewModel are
 * collected into local values, and each overlay's callbacks route user actions back to those view
 * models. The selected tab and the auth flag survive recreation. An outside tab request is applied
 * once and then reported back through onTabRequestHandled.
 */
package com.example.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.Phones
import com.example.ui.auth.AuthScreen
import com.example.ui.family.FamilyScreen
import com.example.ui.family.InviteSheet
import com.example.ui.family.JoinDialog
import com.example.ui.family.PhoneInviteSheet
import com.example.ui.planner.AlertPopupDialog
import com.example.ui.planner.PlannerScreen
import com.example.ui.planner.TaskEditorSheet
import com.example.ui.settings.SettingsScreen
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.PlannerEvent
import com.example.ui.viewmodel.PlannerViewModel

/**
 * Tab positions carry meaning elsewhere: index 0 is Planner, 1 is Family and the last is Settings.
 * The badge check, the back handler, the snackbar lift, the tab animation direction and the
 * content `when` all compare against these indices, so reordering this list changes all of them.
 */
private val Tabs = listOf(
    Tab("Planner", Icons.Outlined.CalendarMonth, Icons.Filled.CalendarMonth),
    Tab("Family", Icons.Outlined.Groups, Icons.Filled.Groups),
    Tab("Settings", Icons.Outlined.Settings, Icons.Filled.Settings),
)

/**
 * tabRequest is a tab index from outside, or null when nothing is pending. onTabRequestHandled
 * runs after the index has been applied.
 */
@Composable
fun DayPlannerApp(
    planner: PlannerViewModel,
    account: AccountViewModel,
    tabRequest: Int?,
    onTabRequestHandled: () -> Unit,
) {
    // Used both for the notification permission check and to pick a default phone country in the
    // phone invite sheet.
    val context = LocalContext.current
    // Saveable, so the chosen tab survives rotation; a plain remember would reset it to Planner.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // Whether the full-screen Sign in / Create account flow is showing.
    var showAuth by rememberSaveable { mutableStateOf(false) }
    // Not saveable, so a snackbar still waiting is lost on recreation.
    val snackbarHostState = remember { SnackbarHostState() }
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes afterwards.
    val session by account.currentSession.collectAsStateWithLifecycle()
    val editor by planner.editor.collectAsStateWithLifecycle()
    val activeAlert by planner.activeAlertTask.collectAsStateWithLifecycle()
    val joinState by account.join.collectAsStateWithLifecycle()
    val newInvite by account.newInvite.collectAsStateWithLifecycle()
    val people by account.people.collectAsStateWithLifecycle()
    val phoneInviteForm by account.phoneInvite.collectAsStateWithLifecycle()
    // Only the size of this value is used, as the badge number on the Family tab.
    val invitationCount by account.invitations.collectAsStateWithLifecycle()

    // Switch to the requested tab.
    LaunchedEffect(tabRequest) {
        // A null request leaves the current tab alone.
        if (tabRequest != null) {
            // Out-of-range indices are clamped. For example, 5 becomes 2 (Settings) and -1 becomes
            // 0 (Planner). The effect is keyed on tabRequest, so a repeated equal value only
            // reruns it if the caller changes the key in between.
            selectedTab = tabRequest.coerceIn(0, Tabs.lastIndex)
            onTabRequestHandled()
        }
    }

    // Close the auth flow once a session is established.
    LaunchedEffect(session) {
        // The overlay also checks session == null itself, so it starts hiding as soon as a session
        // appears, even before this flag is reset.
        if (session != null) showAuth = false
    }

    // Ask for the notification permission on Android 13+ when the app opens.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }
    // Keyed on Unit, so it runs once when this composable enters composition. The result callback
    // is empty, so a denial is simply accepted. Below API 33 the check is skipped entirely.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Surface account/circle feedback.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the current snackbar is dismissed, so messages are shown one
        // after another. This collector and the planner one run concurrently on the same host.
        account.messages.collect { snackbarHostState.showSnackbar(it) }
    }

    // Surface one-shot task feedback.
    LaunchedEffect(Unit) {
        // The collector receives both the snackbar host and the view model.
        planner.events.collect(PlannerEventCollector(snackbarHostState, planner))
    }

    // System back first closes the auth flow, then returns any other tab to Planner.
    BackHandler(enabled = showAuth) { showAuth = false }
    // The two conditions exclude each other. While auth is open, only the first handler is active.
    // When back is pressed on Planner with auth closed, neither is active, so the system handles
    // it.
    BackHandler(enabled = !showAuth && selectedTab != 0) { selectedTab = 0 }

    // The Box lets the auth overlay, declared after the Scaffold, draw on top of everything,
    // including the navigation bar.
    Box(Modifier.fillMaxSize()) {
    Scaffold(
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
            ) {
                // Only the Family item, at index 1, can show a badge. Every other index uses a
                // count of 0.
                Tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = {
                            val pendingCount = if (index == 1) invitationCount.size else 0
                            BadgedBox(badge = {
                                if (pendingCount > 0) Badge { Text("$pendingCount") }
                            }) {
                                // With no pending invitations the description is null, leaving the
                                // item's text label to name it.
                                Icon(
                                    if (selectedTab == index) tab.selectedIcon else tab.icon,
                                    contentDescription = if (pendingCount > 0) "$pendingCount new invitations" else null,
                                )
                            }
                        },
                        modifier = Modifier.testTag("nav_${tab.label.lowercase()}"),
                        label = { Text(tab.label, style = MaterialTheme.typography.labelMedium) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = MaterialTheme.colorScheme.primary,
                            selectedTextColor = MaterialTheme.colorScheme.primary,
                            indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        ),
                    )
                }
            }
        },
        // On the Planner tab the snackbar is lifted by 72dp.
        snackbarHost = {
            SnackbarHost(
                snackbarHostState,
                modifier = Modifier.padding(bottom = if (selectedTab == 0) 72.dp else 0.dp),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        // Slide and fade between tabs in the direction of travel.
        AnimatedContent(
            targetState = selectedTab,
            modifier = Modifier.padding(innerPadding),
            transitionSpec = {
                val forward = targetState > initialState
                val offset = { width: Int -> if (forward) width / 6 else -width / 6 }
                val spec = tween<androidx.compose.ui.unit.IntOffset>(
                    durationMillis = 340,
                    easing = FastOutSlowInEasing,
                )
                (slideInHorizontally(spec) { offset(it) } + fadeIn(tween(durationMillis = 260, delayMillis = 60))) togetherWith
                    (slideOutHorizontally(spec) { -offset(it) } + fadeOut(tween(durationMillis = 180)))
            },
            label = "tab",
        ) { tab ->
            when (tab) {
                // Direction comes from comparing indices. Going from 0 to 2 counts as forward, so
                // on a 1080 px wide screen the new tab enters from 180 px to the right and the old
                // one leaves 180 px to the left. Going back mirrors both.
                0 -> PlannerScreen(
                    vm = planner,
                    account = account,
                    onOpenFamily = { selectedTab = 1 },
                    onOpenSettings = { selectedTab = 2 },
                )
                // Any index other than 0 or 1 falls to Settings, which matches the clamped range
                // above.
                1 -> FamilyScreen(account, onOpenAuth = { showAuth = true })
                else -> SettingsScreen(account, onOpenAuth = { showAuth = true })
            }
        }
    }

        // Full-screen Sign in / Create account flow — opens over everything.
        AnimatedVisibility(
            visible = showAuth && session == null,
            enter = slideInVertically { it / 6 } + fadeIn(),
            exit = slideOutVertically { it / 6 } + fadeOut(),
        ) {
            // joinState is passed in, so a join started before signing in is still available
            // inside the auth screen.
            AuthScreen(
                account = account,
                ui = joinState,
                onClose = { showAuth = false },
            )
        }
    }

    // Task editor sheet.
    editor?.let { target ->
        TaskEditorSheet(
            task = target,
            people = people,
            mySelfId = session?.userId,
            onDismiss = planner::closeEditor,
            onSave = { edited ->
                planner.saveTasks(edited)
                planner.closeEditor()
            },
            onDelete = { task ->
                planner.deleteTask(task)
                planner.closeEditor()
            },
        )
    }

    // Enter an invite code.
    joinState?.let { state ->
        // Keep the dialog hidden while the Sign in / Create account screen is
        // open — it reappears (state intact) once that screen is dismissed.
        if (!showAuth) JoinDialog(
            state = state,
            signedIn = session != null,
            onCodeChange = account::onJoinCodeChanged,
            onPreview = { account.previewInvite(state.code) },
            onAccept = account::acceptInvite,
            onSignIn = {
                // Open the auth flow; the join state is kept for after.
                showAuth = true
            },
            onDismiss = account::closeJoin,
        )
    }

    // Share a freshly generated invitation code.
    newInvite?.let { invite ->
        val circleName = account.circles.value.firstOrNull { it.id == invite.circleId }?.name ?: ""
        // With no session the name is empty. The same fallback applies to the circle name when no
        // circle matches the invite's id.
        val inviterName = session?.displayName ?: ""
        InviteSheet(
            invite = invite,
            circleName = circleName,
            inviterName = inviterName,
            onDismiss = account::closeInvite,
        )
    }

    // Invite someone by phone number.
    phoneInviteForm?.let { form ->
        val circleName = account.circles.value.firstOrNull { it.id == form.circleId }?.name ?: ""
        // The circle name and inviter name are resolved the same way as for the code invite sheet.
        val inviterName = session?.displayName ?: ""
        PhoneInviteSheet(
            state = form,
            circleName = circleName,
            inviterName = inviterName,
            onFind = { rawNumber, countryIso ->
                // Fall back to the device's default country for an unknown ISO code.
                val country = Phones.byIso(countryIso) ?: Phones.defaultCountry(context)
                account.findByPhone(rawNumber, country)
            },
            onInvite = account::sendPhoneInvite,
            onEdit = account::editPhoneInvite,
            onUseCode = {
                account.closePhoneInvite()
                account.createInvite(form.circleId)
            },
            onDismiss = account::closePhoneInvite,
        )
    }

    // Alert for the active task.
    activeAlert?.let { task ->
        AlertPopupDialog(
            task = task,
            onSilence = { planner.silenceAlert(task) },
            onDismiss = { planner.dismissAlert(task) },
            onComplete = { planner.completeFromAlert(task) },
            onSnooze = { minutes -> planner.snoozeFromAlert(task, minutes) },
        )
    }
}
