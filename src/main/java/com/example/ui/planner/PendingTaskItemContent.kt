/*
 * Renders one pending-task row of a lazy list from the TaskItem at the given index, the current
 * user id, the shared flag and the people list. It passes these to TaskRow along with callbacks
 * that toggle, open, delete or update the checklist through PlannerViewModel. The callbacks are
 * stored in remembered slots and replaced only when the planner instance changes, so
 * recompositions reuse them. The row is skipped when the change bits and the composer allow it.
 */
package com.example.ui.planner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.example.data.model.Person
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.ui.viewmodel.PlannerViewModel
import kotlin.reflect.KFunction1

/**
 * Each invocation needs items[index] to be a TaskItem and reads uiDelegate fresh through
 * plannerScreenState.
 */
class PendingTaskItemContent(
  private val items: List<Any?>,
  private val planner: PlannerViewModel,
  private val uiDelegate: State<*>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  
  public override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    var changed: Int = changed
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    // If the caller left bits 1-2 empty, composer.changed(scope) fills them: 0b0100 for a new
    // scope and 0b0010 for the same one.
    if (changed and 0b0110 == 0) {
      changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010
    }
    // Bits 4-5 are filled the same way for index.
    if (changed and 0b00110000 == 0) {
      changed = changed or if (composer.changed(index)) 0b00100000 else 0b00010000
    }
    // Skip when neither the item scope nor the index has changed.
    if (changed and 0b10010011 == 0b10010010 && composer.skipping) {
      // Example: with changed = 0 and nothing different, the bits are 0b00010010, and masking
      // leaves 0b00010010, not 0b10010010, so skipping also needs bit 7 from the caller plus
      // composer.skipping.
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // This start is balanced by traceEventEnd after the group closes, under the same
        // isTraceInProgress check.
        traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      }
      // An index past the end of items throws IndexOutOfBoundsException, and a non-TaskItem
      // element throws ClassCastException.
      val item: TaskItem = items[index] as TaskItem
      // endReplaceGroup below must close this group, and all four remembered slots are read inside
      // it.
      composer.startReplaceGroup(848463305)
      sourceInformation(composer, "C*195@9320L23,196@9382L21,197@9444L19,198@9513L24,190@9086L540:PlannerScreen.kt#s6nmrt")
      // A null myId becomes a non-null String through orEmpty.
      val myId: String = plannerScreenState(uiDelegate).myId.orEmpty()
      val shared: Boolean = plannerScreenState(uiDelegate).isShared
      val people: List<Person> = plannerScreenState(uiDelegate).people
      sourceInformationMarkerStart(composer, -2050833227, "CC(remember):PlannerScreen.kt#9igjgp")
      // Slots are read positionally, so the four remember blocks must keep this order and all run
      // each time or a later unchecked cast meets the wrong type.
      val toggleChanged: Boolean = composer.changedInstance(planner)
      val toggleRemembered: Any? = composer.rememberedValue()
      @Suppress("UNCHECKED_CAST")
      val onToggle: (TaskItem) -> Unit = if (toggleChanged || toggleRemembered === Composer.Empty) {
        val toggle: (TaskItem) -> Unit = { task: TaskItem ->
          planner.toggleComplete(task)
        }
        composer.updateRememberedValue(toggle)
        toggle
      } else {
        toggleRemembered as (TaskItem) -> Unit
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, -2050831245, "CC(remember):PlannerScreen.kt#9igjgp")
      val openChanged: Boolean = composer.changedInstance(planner)
      val openRemembered: Any? = composer.rememberedValue()
      @Suppress("UNCHECKED_CAST")
      val onOpen: KFunction1<TaskItem, Unit> = if (openChanged || openRemembered === Composer.Empty) {
        // onOpen holds a bound reference to openEditTask, typed KFunction1, rather than a lambda.
        val openEdit: KFunction1<TaskItem, Unit> = planner::openEditTask
        composer.updateRememberedValue(openEdit)
        openEdit
      } else {
        openRemembered as KFunction1<TaskItem, Unit>
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, -2050829263, "CC(remember):PlannerScreen.kt#9igjgp")
      val deleteChanged: Boolean = composer.changedInstance(planner)
      val deleteRemembered: Any? = composer.rememberedValue()
      @Suppress("UNCHECKED_CAST")
      val onDelete: (TaskItem) -> Unit = if (deleteChanged || deleteRemembered === Composer.Empty) {
        val delete: (TaskItem) -> Unit = { task: TaskItem ->
          planner.deleteTask(task)
        }
        composer.updateRememberedValue(delete)
        delete
      } else {
        deleteRemembered as (TaskItem) -> Unit
      }
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerStart(composer, -2050827050, "CC(remember):PlannerScreen.kt#9igjgp")
      val checklistChanged: Boolean = composer.changedInstance(planner)
      val checklistRemembered: Any? = composer.rememberedValue()
      @Suppress("UNCHECKED_CAST")
      val onChecklistChange: (TaskItem, List<SubTask>) -> Unit = if (checklistChanged || checklistRemembered === Composer.Empty) {
        val updateChecklist: (TaskItem, List<SubTask>) -> Unit = { task: TaskItem, steps: List<SubTask> ->
          planner.updateChecklist(task, steps)
        }
        composer.updateRememberedValue(updateChecklist)
        updateChecklist
      } else {
        checklistRemembered as (TaskItem, List<SubTask>) -> Unit
      }
      sourceInformationMarkerEnd(composer)
      // changed = 0 makes TaskRow compare every argument itself.
      val row: @Composable () -> Unit = {
      TaskRow(
        task = item,
        myUserId = myId,
        showAttribution = shared,
        onToggle = onToggle,
        onOpen = onOpen,
        onDelete = onDelete,
        onChecklistChange = onChecklistChange,
        modifier = with(receiver = scope) {
          // Called with scope as receiver because animateItem is defined on LazyItemScope; it
          // animates the row's insertion, removal and moves.
          Modifier.animateItem()
        },
        people = people,
      )
      }
      (row as (Composer, Int) -> Unit).invoke(composer, 0)
      // Omitting this close would leave the composer's groups unbalanced.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
