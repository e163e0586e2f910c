/*
 * Launches MainActivity behind the AndroidHost rule and skips the intro by advancing the compose
 * clock. It then checks that the planner tab is selected and that all three tab labels exist.
 */
package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val host = AndroidHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnPlannerWithThreeTabs() {
        // Let the intro animation finish.
        rule.mainClock.advanceTimeBy(10_000)
        rule.waitForIdle()
        // The tab is matched by test tag, because the text Planner is only checked for existence
        // below.
        rule.onNodeWithTag("nav_planner").assertIsSelected()
        listOf("Planner", "Family", "Settings").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
