/*
 * Builds the planner's day view from two view-model flows, the ui snapshot and the set of dates
 * that have tasks, both collected only while the lifecycle is active. One LazyColumn stacks a
 * header, a progress block, the week strip, an optional person filter and an empty-day message,
 * then the pending rows and the completed rows. A floating Add task button sits over the list.
 * Task rows come from per-index key, type and content objects built over ui.pending and
 * ui.completed; the content objects also get the collected State and read the current PlannerUi
 * through plannerScreenState. User actions go back to the view model through method references, or
 * out through the two callbacks passed in.
 */
package com.example.ui.planner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.TaskItem
import com.example.ui.common.DateFmt
import com.example.ui.common.SectionLabel
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.PersonFilter
import com.example.ui.viewmodel.PlannerUi
import com.example.ui.viewmodel.PlannerViewModel

/** The Planner tab: the day's greeting and progress, the week strip, the filter and the task lists. */
@Composable
fun PlannerScreen(
    vm: PlannerViewModel,
    account: AccountViewModel,
    onOpenFamily: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // The State object is kept as well as delegated on the next line, because the task row content
    // objects receive it and read its value when they draw.
    val uiState = vm.ui.collectAsStateWithLifecycle()
    val ui by uiState
    val datesWithTasks by vm.datesWithTasks.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Rows are keyed by uid, so a row's state and item animation follow its task when the list
    // changes. The cast means every entry in pending and completed must be a TaskItem. Both items
    // calls share this LazyColumn, so a uid must not appear in both lists, because lazy list keys
    // must be unique across the whole list.
    val taskKey: (Any?) -> Any = { (it as TaskItem).uid }

    Box(Modifier.fillMaxSize()) {
        // The 96dp bottom padding leaves room below the last row, where the floating button is
        // drawn over the list.
        LazyColumn(
            Modifier.fillMaxSize().testTag("planner_list"),
            contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(DateFmt.greeting(), style = MaterialTheme.typography.headlineSmall)
                        // The line shows the relative day and then the full weekday, day and
                        // month, both taken from the same ui.date.
                        Text(
                            "${DateFmt.relative(ui.date)} · ${DateFmt.pattern(ui.date, "EEEE d MMMM")}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    IconButton(onClick = onOpenFamily) { Icon(Icons.Outlined.Groups, "Family") }
                    IconButton(onClick = onOpenSettings) { Icon(Icons.Outlined.Settings, "Settings") }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("${ui.done} of ${ui.total} done", style = MaterialTheme.typography.titleSmall)
                    LinearProgressIndicator(progress = { ui.progress }, modifier = Modifier.fillMaxWidth())
                    // nextUp is optional; when it is null the line is left out. DateFmt.time takes
                    // the context along with the time string.
                    ui.nextUp?.let { Text("Next up: ${it.title} at ${DateFmt.time(context, it.time)}") }
                    if (ui.alertsCount > 0) {
                        // The text picks the singular or plural form: 1 gives "1 upcoming alert",
                        // 3 gives "3 upcoming alerts". A count of zero shows no line at all.
                        Text(
                            if (ui.alertsCount == 1) "1 upcoming alert" else "${ui.alertsCount} upcoming alerts",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // Tapping a day calls vm.selectDate. When ui.date then changes, WeekStrip is rebuilt
            // around the new date.
            item { WeekStrip(ui.date, datesWithTasks, vm::selectDate) }
            // The person filter row appears only when the plan is shared.
            if (ui.isShared) item { PersonFilterRow(ui, vm::setFilter) }
            // The empty-day message also waits for isLoaded, so it does not show before the day's
            // tasks arrive.
            if (ui.isLoaded && ui.total == 0) {
                item {
                    Text(
                        "Nothing planned for this day. Tap Add task to plan something.",
                        Modifier.padding(vertical = 24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The unchecked cast lets PendingTaskItemContent, a plain Function4 that takes the
            // scope, the index, the Composer and the change bits, be passed where items expects a
            // composable item lambda. Its key and type objects index into the same ui.pending
            // list, so count, key and content all stay in step.
            @Suppress("UNCHECKED_CAST")
            items(
                count = ui.pending.size,
                key = PendingTaskKeyOf(taskKey, ui.pending),
                contentType = PendingTaskTypeOf(PendingTaskNoType, ui.pending),
                itemContent = PendingTaskItemContent(ui.pending, vm, uiState) as @Composable LazyItemScope.(Int) -> Unit,
            )
            // The Completed label is shown only when there is at least one completed task.
            if (ui.completed.isNotEmpty()) item { SectionLabel("Completed", Modifier.padding(top = 8.dp)) }
            @Suppress("UNCHECKED_CAST")
            items(
                count = ui.completed.size,
                key = CompletedTaskKeyOf(taskKey, ui.completed),
                contentType = CompletedTaskTypeOf(CompletedTaskNoType, ui.completed),
                itemContent = CompletedTaskItemContent(ui.completed, vm, uiState) as @Composable LazyItemScope.(Int) -> Unit,
            )
        }
        // Because the button is the Box's second child, it is drawn above the list and pinned to
        // the bottom end.
        ExtendedFloatingActionButton(
            onClick = vm::openNewTask,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp).testTag("add_task"),
            icon = { Icon(Icons.Filled.Add, null) },
            text = { Text("Add task") },
        )
    }
}

/** Seven days around the selected one; a dot marks days with tasks. */
@Composable
private fun WeekStrip(selected: String, datesWithTasks: Set<String>, onSelect: (String) -> Unit) {
    // The offsets -3 to 3 give seven dates with the selected one in the middle, at index 3.
    val dates = (-3..3).map { DateFmt.shift(selected, it) }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each date string is its own key, which works because the seven shifted dates are
        // distinct.
        items(
            count = dates.size,
            key = WeekStripKeyOf({ it }, dates),
            contentType = WeekStripTypeOf(WeekStripNoType, dates),
        ) { index ->
            val date = dates[index]
            // Selection is plain string equality, so selected and the shifted dates must use the
            // same text format.
            val isSelected = date == selected
            Column(
                Modifier
                    .background(
                        if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(14.dp),
                    )
                    .clickable(onClick = WeekStripSelectAction(onSelect, date))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .testTag("day_$date"),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The text color flips with selection, and the task dot below reuses it so it
                // stays visible on the primary background.
                val color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                Text(DateFmt.pattern(date, "EEE"), color = color, style = MaterialTheme.typography.labelSmall)
                Text(DateFmt.pattern(date, "d"), color = color, style = MaterialTheme.typography.titleMedium)
                // The 5dp dot is always laid out and is only transparent on days without tasks, so
                // every day column keeps the same height.
                Box(
                    Modifier.size(5.dp).background(
                        if (date in datesWithTasks) color else Color.Transparent,
                        CircleShape,
                    ),
                )
            }
        }
    }
}

/** Everyone, then each person of a shared plan. */
@Composable
private fun PersonFilterRow(ui: PlannerUi, onFilter: (PersonFilter) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            // The Everyone chip comes first. Its arguments are, in order, selected, onClick and
            // label.
            FilterChip(ui.filter == PersonFilter.Everyone, { onFilter(PersonFilter.Everyone) }, { Text("Everyone") })
        }
        // These chips have no key, so each one is identified by its position in ui.people.
        items(ui.people.size) { index ->
            val person = ui.people[index]
            // The current user's chip reads "You"; everyone else is shown by shortName.
            val label = if (person.isMe) "You" else person.shortName
            // Selection compares a newly built PersonFilter.Only against ui.filter with ==, so it
            // relies on Only's equals matching on userId.
            FilterChip(
                ui.filter == PersonFilter.Only(person.userId),
                { onFilter(PersonFilter.Only(person.userId)) },
                { Text(label) },
            )
        }
    }
}

/** The planner snapshot behind the screen's collected ui state. */
internal fun plannerScreenState(uiDelegate: State<*>): PlannerUi = uiDelegate.value as PlannerUi
