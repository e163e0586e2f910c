package com.example.ui.planner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.PlannerUi
import com.example.ui.viewmodel.PlannerViewModel

/** TODO(#3): placeholder; the Planner tab's screen is not written yet and shows nothing. */
@Composable
fun PlannerScreen(
    vm: PlannerViewModel,
    account: AccountViewModel,
    onOpenFamily: () -> Unit,
    onOpenSettings: () -> Unit,
) {
}

/** The planner snapshot behind the screen's collected ui state. */
internal fun plannerScreenState(uiDelegate: State<*>): PlannerUi = uiDelegate.value as PlannerUi
