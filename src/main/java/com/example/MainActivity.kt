package com.example

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.notification.AppVisibility
import com.example.notification.NotificationHelper
import com.example.ui.DayPlannerApp
import com.example.ui.splash.SplashIntro
import com.example.ui.theme.DayPlannerTheme
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.PlannerViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val planner: PlannerViewModel by viewModels()
    private val account: AccountViewModel by viewModels()
    private val tabRequest = mutableStateOf<Int?>(null)
    private val showIntro = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The boot animation is fun for a fresh launch, but if the activity is
        // being recreated (rotation, theme change) or we were opened by a
        // notification/alarm intent, skip it so the user lands where they expect.
        val fromNotification = intent?.action == NotificationHelper.ACTION_SHOW_ALERT
        showIntro.value = savedInstanceState == null && !fromNotification
        // Skipped when savedInstanceState is non-null, so a recreated activity does not replay the
        // launch intent.
        if (savedInstanceState == null) {
            // Also handle cold starts triggered by a notification/alarm.
            handleIntent(intent)
        }

        setContent {
            val themeMode = com.example.ui.theme.ThemeSettings.mode(this).collectAsState().value
            val darkTheme = when (themeMode) {
                com.example.ui.theme.ThemeMode.System -> isSystemInDarkTheme()
                com.example.ui.theme.ThemeMode.Light -> false
                com.example.ui.theme.ThemeMode.Dark -> true
            }

            // Re-apply the system bar style whenever the theme or the intro state changes.
            val showIntroNow = showIntro.value
            LaunchedEffect(darkTheme, showIntroNow) {
                // Light bar icons while the intro is showing or in dark theme,
                // dark bar icons otherwise.
                val barStyle = if (darkTheme || showIntroNow) {
                    SystemBarStyle.dark(Color.TRANSPARENT)
                } else {
                    SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                }
                enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
            }

            DayPlannerTheme(darkTheme = darkTheme) {
                Box(Modifier.fillMaxSize()) {
                    // The callback clears the request once the tab is applied, so the same tab can
                    // be requested again later.
                    DayPlannerApp(planner, account, tabRequest.value) { tabRequest.value = null }
                    if (showIntroNow) {
                        SplashIntro(onFinished = { showIntro.value = false })
                    }
                }
            }
        }

        // While the app is visible and signed in, sync with the server
        // every FOREGROUND_SYNC_INTERVAL_MS (30 seconds).
        lifecycleScope.launch {
            // The loop is cancelled when the activity drops below STARTED and restarts on the next
            // start, so each return to the foreground syncs right away, then every 30 seconds.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    // Without a session no sync runs, but the loop still waits the full interval
                    // before checking again.
                    if (account.currentSession.value != null) account.syncNow(showResult = false)
                    delay(FOREGROUND_SYNC_INTERVAL_MS)
                }
            }
        }

        // Let the alarm popup appear above the lock screen and turn the display
        // on, so it shows immediately when the phone is locked or asleep.
        // This is only enabled while an alert task is active, so an ordinary
        // unlock behaves normally.
        lifecycleScope.launch {
            // Follows the active alert task, so lock-screen mode is switched off as soon as no
            // alert is active.
            planner.activeAlertTask.collect { active ->
                setAlertWindowMode(active != null)
            }
        }
    }

    /** Called when a new intent arrives while the activity is already running. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one, and so handleIntent
        // removes the extras from it.
        setIntent(intent)
        handleIntent(intent)
    }

    /** Track whether the app is in the foreground. */
    override fun onStart() {
        super.onStart()
        AppVisibility.setForeground(true)
    }

    override fun onStop() {
        super.onStop()
        AppVisibility.setForeground(false)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // -1 means the extra is absent, so no popup is shown.
        val taskId = intent.getLongExtra(NotificationHelper.EXTRA_TASK_ID, -1L)
        if (intent.action == NotificationHelper.ACTION_SHOW_ALERT && taskId != -1L) {
            // Opening the popup from a notification skips the boot animation so
            // the alert can appear without delay.
            showIntro.value = false
            // Enabled at once rather than waiting for activeAlertTask to emit, so the popup can
            // show over the lock screen on a cold start.
            setAlertWindowMode(true)
            planner.showAlertFor(taskId)
            tabRequest.value = 0
        }
        val openTab = intent.getIntExtra(NotificationHelper.EXTRA_OPEN_TAB, -1)
        // A non-negative open-tab extra overrides the tab 0 chosen for an alert above.
        if (openTab >= 0) tabRequest.value = openTab
        // Consume the extras so they are not handled again.
        intent.removeExtra(NotificationHelper.EXTRA_TASK_ID)
        intent.removeExtra(NotificationHelper.EXTRA_OPEN_TAB)
    }

    /** Keep the activity above the lock screen and wake the display while [enabled]. */
    private fun setAlertWindowMode(enabled: Boolean) {
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older versions use the
        // equivalent window flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(enabled)
            setTurnScreenOn(enabled)
        } else {
            @Suppress("DEPRECATION")
            window.apply {
                if (enabled) {
                    addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                } else {
                    clearFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                }
            }
        }
    }

    private companion object {
        /** How often the app syncs with the server while in the foreground. */
        const val FOREGROUND_SYNC_INTERVAL_MS = 30_000L
    }
}
