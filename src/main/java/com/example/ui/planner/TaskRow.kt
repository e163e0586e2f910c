/*
 * Draws one planner task as a row with a fixed time column on the left and a swipeable card on the
 * right. TaskRow owns the swipe state: a right swipe reports a completion toggle and springs back,
 * and a left swipe reports a delete once and leaves the card dismissed until the task value
 * changes. TaskCardContent builds the card from the TaskItem fields: accent bar, CompletionToggle,
 * title and description, wrapping pills, an attribution line, an expandable checklist and an
 * overflow menu. Completion, deletion, opening and checklist edits are reported through the
 * callbacks and never applied to the task here.
 */
package com.example.ui.planner

import android.text.format.DateFormat
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.Person
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.share.ShareHelper
import com.example.ui.common.Avatar
import com.example.ui.common.DateFmt
import com.example.ui.common.Pill
import com.example.ui.common.categoryFor
import com.example.ui.common.glow
import com.example.ui.common.highlightBorder
import com.example.ui.common.pressScale
import com.example.ui.theme.AppTheme
import com.example.ui.theme.color
import java.util.Date

// ── Task row: time column plus a swipeable card ───────────────────────────────
//
// A narrow time column, then a card with the completion toggle beside the
// title, the title (up to 2 lines), then labeled pills, then meta text.
// Swipe the card right to toggle completion (threshold is 35% of the width),
// swipe left to delete. Tap opens the task.

@Composable
fun TaskRow(
    task: TaskItem,
    myUserId: String,
    showAttribution: Boolean,
    onToggle: (TaskItem) -> Unit,
    onOpen: (TaskItem) -> Unit,
    onDelete: (TaskItem) -> Unit,
    onChecklistChange: (TaskItem, List<SubTask>) -> Unit,
    modifier: Modifier = Modifier,
    people: List<Person> = emptyList(),
) {
    // Read here during composition because the confirmValueChange lambda below runs later, outside
    // composition, where a CompositionLocal can't be read.
    val haptic = LocalHapticFeedback.current
    // The swipe state outlives recompositions, so its handlers read the task as it is now.
    val current by rememberUpdatedState(task)
    // One swipe deletes once, though Material asks again when the swipe settles.
    var deleted by remember { mutableStateOf(false) }
    // confirmValueChange decides whether the box may move to the target value: returning false
    // makes the card spring back, and true lets it stay there. The threshold lambda gets the full
    // swipe distance, so for a 300 px distance the drag must pass 105 px before release counts as
    // a swipe.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            when (value) {
                SwipeToDismissBoxValue.StartToEnd -> {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onToggle(current) // complete / reopen; the row snaps back
                    // Rejecting the target is what makes the card return to rest, so the same
                    // gesture can toggle the task again and again.
                    false
                }
                SwipeToDismissBoxValue.EndToStart -> {
                    // This guard only decides whether to call onDelete; the value is still
                    // accepted every time so the card remains dismissed.
                    if (!deleted) {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onDelete(current) // row stays dismissed
                    }
                    // Stays true until the LaunchedEffect below resets it, so later confirm calls
                    // for the same swipe don't delete a second time.
                    deleted = true
                    true
                }
                // Returning to rest is never refused, so the spring-back after a toggle and the
                // reset below are not blocked.
                SwipeToDismissBoxValue.Settled -> true
            }
        },
        positionalThreshold = { total -> total * 0.35f },
    )
    // The list keeps the swipe state under the row's key, so a row brought back by Undo would
    // come back dismissed: it starts at rest again.
    LaunchedEffect(task) {
        // Runs on first composition and again whenever the task key changes by equals. If the row
        // is still marked deleted or dismissed, both are cleared.
        if (deleted || dismissState.currentValue == SwipeToDismissBoxValue.EndToStart) {
            deleted = false
            // snapTo is a suspend call, which is why the reset lives in a LaunchedEffect; it jumps
            // to rest without animating.
            dismissState.snapTo(SwipeToDismissBoxValue.Settled)
        }
    }
    // Only the card is the swipe target; the time column stays in place.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 16.dp, top = 5.dp, bottom = 5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Time gutter — fixed narrow column, top-aligned.
        TimeColumn(task)
        // weight(1f) gives the swipe box all the width left after the 56 dp time column.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = {
                SwipeBackground(dismissState.dismissDirection, task.isCompleted)
            },
            modifier = Modifier.weight(1f),
        ) {
            // The card gets the raw callbacks and task; its clicks run from lambdas built in this
            // composition, so they see the same task that was drawn.
            TaskCardContent(task, myUserId, showAttribution, onToggle, onOpen, onDelete, onChecklistChange, people)
        }
    }
}

/**
 * Splits the formatted time at its first space. For example, "9:30 AM" gives "9:30" and "AM". With
 * a 24-hour format, "21:30" has no space, so substringBefore returns the whole string, the suffix
 * falls back to "" and only one Text is drawn.
 */
@Composable
private fun TimeColumn(item: TaskItem) {
    val ctx = LocalContext.current
    val time = DateFmt.time(ctx, item.time) // "9:30 AM"
    val hMin = time.substringBefore(' ')
    val suffix = time.substringAfter(' ', "")
    // The fixed 56 dp width, which includes the 8 dp end gap, keeps every card in a list starting
    // at the same x position however long the time text is.
    Column(
        modifier = Modifier
            .width(56.dp)
            .padding(end = 8.dp, top = 16.dp),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Top,
    ) {
        // A completed task's time switches to the muted onSurfaceVariant color.
        Text(
            text = hMin,
            style = MaterialTheme.typography.labelLarge,
            color = if (item.isCompleted) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        )
        // Blank only when the formatted time had no space, as in 24-hour formats.
        if (suffix.isNotBlank()) {
            Text(
                text = suffix,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Receives the direction currently being dragged, not the settled value, so the color appears as
 * soon as a drag starts.
 */
@Composable
private fun SwipeBackground(value: SwipeToDismissBoxValue, completed: Boolean) {
    val c = AppTheme.colors
    // Destructured through the data class's generated component functions, in field order.
    val (bg, icon, align, tag) = when (value) {
        // The label follows the current state: on a completed task the same right swipe reopens
        // it, so it reads "Undo" instead of "Done".
        SwipeToDismissBoxValue.StartToEnd -> Quad(
            c.success,
            if (completed) Icons.AutoMirrored.Outlined.Undo else Icons.Filled.Check,
            Alignment.CenterStart,
            if (completed) "Undo" else "Done",
        )
        SwipeToDismissBoxValue.EndToStart -> Quad(
            c.danger,
            Icons.Outlined.DeleteOutline,
            Alignment.CenterEnd,
            "Delete",
        )
        // At rest nothing is drawn: transparent fill and no icon.
        SwipeToDismissBoxValue.Settled -> Quad(Color.Transparent, null, Alignment.Center, "")
    }
    // Clipped to the same 20 dp corner radius as the card, so the colored layer doesn't show past
    // the card's rounded corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .padding(horizontal = 20.dp),
        contentAlignment = align,
    ) {
        // The icon is null only in the Settled case.
        if (icon != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(6.dp))
                Text(tag, style = MaterialTheme.typography.labelLarge, color = Color.White)
            }
        }
    }
}

/**
 * FlowRow needs the experimental layout opt-in. The card lays out an accent bar, the main content
 * column and the overflow menu side by side in one clickable Row.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TaskCardContent(
    item: TaskItem,
    myUserId: String,
    showAttribution: Boolean,
    onToggle: (TaskItem) -> Unit,
    onOpen: (TaskItem) -> Unit,
    onDelete: (TaskItem) -> Unit,
    onChecklist: (TaskItem, List<SubTask>) -> Unit,
    people: List<Person>,
) {
    val ctx = LocalContext.current
    val scheme = MaterialTheme.colorScheme

    val cat = categoryFor(item.category) // the task's colored category label
    var menuOpen by remember { mutableStateOf(false) }
    // Someone else's task: it has an owner and that owner isn't the current user.
    val attributed = item.ownerId.isNotBlank() && item.ownerId != myUserId
    // Parsing is keyed on the JSON string, so changes to other fields don't parse again, while a
    // checklist edit that comes back from the caller does.
    val subTasks = remember(item.checklistJson) { item.parseChecklist() }
    val hasChecklist = subTasks.isNotEmpty()
    // Not keyed on the task, so the checklist stays open when a subtask toggle brings back an
    // updated task.
    var expanded by remember { mutableStateOf(false) }
    // Alert badge only for open tasks with a stored alert time.
    val hasAlert = item.isAlertEnabled && item.alertTimeMillis != null && !item.isCompleted

    // The same interaction source is given to pressScale on the Surface and to the clickable Row
    // inside it, so presses on the row reach the modifier on the outer card.
    val interaction = remember { MutableInteractionSource() }
    // Urgent open tasks get a red border and a stronger red glow; other open
    // tasks glow in the category tint. Completed cards stay flat.
    val shape = RoundedCornerShape(20.dp)
    // A completed urgent task falls to the else branch and gets the ordinary highlight border.
    val border = if (item.priority == Priority.URGENT && !item.isCompleted) {
        BorderStroke(1.dp, scheme.error.copy(alpha = 0.45f))
    } else {
        BorderStroke(1.dp, highlightBorder())
    }
    // Completion is tested before priority, so a finished urgent task gets no glow at all. The
    // test tag carries the task id so UI tests can find a specific card.
    val cardModifier = Modifier
        .fillMaxWidth()
        .pressScale(interaction, 0.985f)
        .then(
            if (item.isCompleted) Modifier
            else if (item.priority == Priority.URGENT) Modifier.glow(scheme.error, 20.dp, 16.dp, 0.7f, 3.dp)
            else Modifier.glow(cat.tint, 20.dp, 14.dp, 0.35f, 3.dp)
        )
        .testTag("task_card_${item.id}")

    // Both elevations are zero, so depth comes only from the border and the glow modifier.
    Surface(
        modifier = cardModifier,
        shape = shape,
        color = scheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = border,
    ) {
        // Child clickables (the completion ring, the checklist pill, subtask rows and the menu
        // button) take their own taps; a tap anywhere else on the row opens the task.
        Row(
            modifier = Modifier
                .clickable(interactionSource = interaction, indication = ripple()) { onOpen(item) },
            verticalAlignment = Alignment.Top,
        ) {
            // A 4 dp by 40 dp accent bar rounded only on its right side, because its left edge
            // sits against the card's edge.
            Box(
                modifier = Modifier
                    .padding(vertical = 14.dp)
                    .width(4.dp)
                    .height(40.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 0.dp, topEnd = 4.dp, bottomEnd = 4.dp, bottomStart = 0.dp,
                        )
                    )
                    .background(
                        when {
                            // Finished tasks lose the category tint and use the neutral outline
                            // color.
                            item.isCompleted -> scheme.outlineVariant
                            else -> cat.tint
                        }
                    ),
            )
            // Weighted so the overflow menu button keeps its own width at the right edge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp, top = 12.dp, bottom = 12.dp),
            ) {
            Row(verticalAlignment = Alignment.Top) {
                // Gets the raw onToggle, so tapping the ring and swiping right report the same
                // callback.
                CompletionToggle(item, onToggle)
                Spacer(Modifier.width(12.dp))
                // Title, description, pills and meta line; dimmed once done.
                Column(
                    modifier = Modifier.weight(1f).alpha(if (item.isCompleted) 0.6f else 1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Title — never greyed when not done.
                    Text(
                        text = item.title,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        textDecoration = if (item.isCompleted) TextDecoration.LineThrough else null,
                        color = Color.Unspecified,
                    )
                    // Blank or whitespace-only descriptions take no space.
                    if (item.description.isNotBlank()) {
                        Text(
                            text = item.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                    // ── labeled pills (wrap) ──
                    FlowRow(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The category pill is always first; the others below are optional.
                        Pill(cat.label, cat.tint, icon = cat.icon)
                        if (item.isPrivate) Pill("Only me", scheme.onSurfaceVariant, icon = Icons.Outlined.Lock)
                        // Only URGENT and HIGH get a flag pill; other priorities show none.
                        if (item.priority == Priority.URGENT || item.priority == Priority.HIGH) {
                            Pill(item.priority.label, item.priority.color(), icon = Icons.Outlined.Flag)
                        }
                        if (hasAlert) {
                            // hasAlert already required a non-null alert time, so the !! holds
                            // here.
                            val alertMs = item.alertTimeMillis!!
                            // Compared as a string with item.date, so both must come out in the
                            // same format for the same-day case to match.
                            val alertDay = DateFmt.format(Date(alertMs))
                            // DateFormat.getTimeFormat follows the device's 12- or 24-hour
                            // setting.
                            val clock = DateFormat.getTimeFormat(ctx).format(Date(alertMs))
                            // Example: an alert on the task's own date shows just the clock, such
                            // as "8:00 PM". An alert on any other date is labeled "Day before ·
                            // 8:00 PM".
                            val label = if (alertDay == item.date) clock else "Day before · $clock"
                            Pill(label, AppTheme.colors.warning, icon = Icons.Outlined.NotificationsActive)
                        }
                        if (hasChecklist) {
                            // Example: 3 subtasks with 1 done give "1/3" in the muted color, and 3
                            // done give "3/3" in the success color.
                            val done = subTasks.count { it.isDone }
                            val color = if (done == subTasks.size) AppTheme.colors.success else scheme.onSurfaceVariant
                            // The clip comes before clickable so the ripple stays inside the pill;
                            // RoundedCornerShape(50) means 50 percent corners, which gives the
                            // pill its round ends.
                            Pill(
                                "$done/${subTasks.size}",
                                color,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50))
                                    .clickable(onClickLabel = "Show checklist") { expanded = !expanded },
                                icon = Icons.Outlined.Checklist,
                            )
                        }
                    }

                    // Owner and last-editor line.
                    if ((showAttribution && attributed) || item.lastEditedBy.isNotBlank()) {
                        // Shown either for another owner's task when attribution is on, or
                        // whenever a last editor is recorded, even on the user's own task.
                        Row(
                            modifier = Modifier.padding(top = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            val isBaton = showAttribution && attributed
                            if (isBaton) {
                                // A blank owner name still gives the avatar "?" to draw.
                                val name = item.ownerName.ifBlank { "?" }
                                Avatar(name, item.ownerId, size = 18.dp)
                                Spacer(Modifier.width(6.dp))
                            }
                            val label = buildString {
                                if (isBaton) {
                                    // Prefers the known person's short name, matched by user id.
                                    // Otherwise it uses the first word of the stored owner name,
                                    // or "Family" when that is blank. For example, an owner named
                                    // "Owner Name" who isn't in people gives "Owner's task".
                                    val p = people.find { it.userId == item.ownerId }
                                    val owner = p?.shortName
                                        ?: item.ownerName.ifBlank { "Family" }.substringBefore(' ')
                                    append("${owner}'s task")
                                }
                                if (item.lastEditedBy.isNotBlank()) {
                                    // The separator is added only when the owner part was written
                                    // first.
                                    if (isNotEmpty()) append(" · ")
                                    // Editors are matched by display name, not by user id, so a
                                    // renamed person falls through to the first-word fallback.
                                    val person = people.find { it.displayName == item.lastEditedBy }
                                    val editor = when {
                                        person == null -> item.lastEditedBy.substringBefore(' ')
                                        // Example: an edit by the current user on another owner's
                                        // task reads "Family's task · edited by you" when the
                                        // owner name is blank and the owner isn't in people.
                                        person.isMe -> "you"
                                        else -> person.shortName
                                    }
                                    append("edited by $editor")
                                }
                            }
                            Text(
                                text = label,
                                style = MaterialTheme.typography.labelSmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            // ── Checklist, toggled from the checklist pill ──
            AnimatedVisibility(visible = expanded && subTasks.isNotEmpty()) {
                // The AnimatedVisibility condition also requires subtasks, so a checklist that
                // becomes empty while expanded hides itself.
                Column(modifier = Modifier.padding(top = 8.dp, bottom = 0.dp, start = 0.dp, end = 8.dp)) {
                    // The index is kept so a click can replace exactly that entry in a copy of the
                    // list.
                    subTasks.forEachIndexed { index, sub ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    // Works on a copy and sends the whole list out; the remembered
                                    // subTasks is never changed here. The checkbox flips only
                                    // after the caller stores the new checklist JSON and the parse
                                    // runs again.
                                    val updated = subTasks.toMutableList()
                                    updated[index] = sub.copy(isDone = !sub.isDone)
                                    onChecklist(item, updated)
                                }
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onCheckedChange is null, so the checkbox is not a separate tap
                            // target; the whole row's click toggles it.
                            Checkbox(
                                checked = sub.isDone,
                                onCheckedChange = null,
                                colors = CheckboxDefaults.colors(checkedColor = AppTheme.colors.success),
                            )
                            Text(
                                text = sub.title,
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (sub.isDone) scheme.onSurfaceVariant else scheme.onSurface,
                                textDecoration = if (sub.isDone) TextDecoration.LineThrough else null,
                            )
                        }
                    }
                }
            }
            } // inner content Column

            // Overflow menu (right)
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "More options", tint = scheme.onSurfaceVariant)
                }
                // Anchored to the surrounding Box, so the menu opens at the button. Each item
                // closes the menu before it acts.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("Edit") },
                        onClick = { menuOpen = false; onOpen(item) },
                        leadingIcon = { Icon(Icons.Outlined.Edit, null) },
                    )
                    // Gets the context read during composition along with the task as drawn.
                    DropdownMenuItem(
                        text = { Text("Share on WhatsApp") },
                        onClick = { menuOpen = false; ShareHelper.shareTask(ctx, item) },
                        modifier = Modifier.testTag("task_whatsapp_share_${item.id}"),
                        leadingIcon = { Icon(Icons.Outlined.Share, null) },
                    )
                    // The menu delete calls onDelete directly; it skips the swipe's haptic
                    // feedback and its deleted guard.
                    DropdownMenuItem(
                        text = { Text("Delete", color = scheme.error) },
                        onClick = { menuOpen = false; onDelete(item) },
                        leadingIcon = { Icon(Icons.Outlined.DeleteOutline, null, tint = scheme.error) },
                    )
                }
            }
        }
    }
}

// ── Check-off ring ──
//
// The circle tap target. Open tasks show a ring in the item's priority color;
// done tasks are filled with the success color and show a check.
@Composable
private fun CompletionToggle(item: TaskItem, onToggle: (TaskItem) -> Unit) {
    val c = AppTheme.colors
    // An open task's ring uses its priority color at 90 percent alpha; a done task uses the
    // success color for both ring and fill.
    val color = if (item.isCompleted) c.success else item.priority.color().copy(alpha = 0.9f)
    // Animates the border color when completion or priority changes; the fill below switches at
    // once.
    val ring by androidx.compose.animation.animateColorAsState(color, label = "ring")
    // The clip comes before clickable so the ripple is circular. The click label names the action,
    // while the content description gives the current state to screen readers.
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(CircleShape)
            .background(if (item.isCompleted) c.success else Color.Transparent)
            .border(2.dp, ring, CircleShape)
            .clickable(onClickLabel = if (item.isCompleted) "Mark not done" else "Mark done") { onToggle(item) }
            .semantics { contentDescription = if (item.isCompleted) "Completed" else "Not completed" }
            .testTag("task_check_${item.id}"),
        contentAlignment = Alignment.Center,
    ) {
        // The check is drawn in white only when the task is done, on top of the success fill.
        if (item.isCompleted) {
            Icon(Icons.Filled.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
        }
    }
}

/** Four values of a swipe background, taken apart by position. */
private data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
