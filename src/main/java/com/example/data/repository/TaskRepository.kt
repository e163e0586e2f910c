package com.example.data.repository

import android.content.Context
import com.example.data.auth.SessionManager
import com.example.data.local.TaskDao
import com.example.data.model.Priority
import com.example.data.model.SubTask
import com.example.data.model.TaskItem
import com.example.notification.AlarmScheduler
import com.example.notification.NotificationHelper
import com.example.sync.SyncScheduler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

class TaskRepository(
    private val dao: TaskDao,
    private val context: Context,
    private val session: SessionManager
) {
    fun observeTasksForDate(date: String): Flow<List<TaskItem>> = dao.observeTasksForDate(date)

    /** Dates in [from, to] that carry at least one task. */
    fun observeDatesWithTasks(from: String, to: String): Flow<List<String>> =
        dao.observeDatesWithTasks(from, to)

    suspend fun getTaskById(id: Long): TaskItem? = withContext(Dispatchers.IO) {
        dao.getTaskById(id)
    }

    suspend fun saveTask(task: TaskItem): Long = withContext(Dispatchers.IO) {
        val user = session.session.value

        // Private tasks are stored without an owner; any other task without one is
        // adopted by the signed-in user.
        var task = when {
            // A blank owner is what makes deleteTask hard-delete the row and ringsOnThisDevice
            // ring on every device.
            task.isPrivate -> task.copy(ownerId = "", ownerName = "")
            task.ownerId.isBlank() && user != null -> task.copy(
                ownerId = user.userId,
                ownerName = user.displayName,
            )

            else -> task
        }
        val existing: TaskItem? = if (task.id != 0L) dao.getTaskById(task.id) else null

        // Turning a shared task private: the stored shared task is deleted, and the task
        // is saved as a new row under a fresh uid.
        val movingPrivateTask = task.isPrivate &&
            existing != null &&
            existing.ownerId.isNotBlank()
        if (movingPrivateTask) {
            // Deleting the stored shared row first tombstones it, and cancels its alarm and
            // notification under the old id. The task is then inserted as a new private row. The
            // fresh uid keeps that row distinct from the tombstone that sync still carries.
            deleteTask(existing!!)
            task = task.copy(id = 0L, uid = java.util.UUID.randomUUID().toString())
        }

        // Title and description are trimmed and then capped. A 250-character title keeps its first
        // 200. Clearing isDeleted revives a tombstoned row on update.
        task = task.copy(
            title = task.title.trim().take(200),
            description = task.description.trim().take(4000),
            updatedAtMillis = System.currentTimeMillis(),
            isDirty = true,
            isDeleted = false,
        )

        val savedId = if (task.id == 0L) {
            dao.insertTask(task)
        } else {
            dao.updateTask(task)
            task.id
        }

        // Alarms are keyed by row id, so syncAlarm needs the id returned by the insert, not 0.
        val savedTask = task.copy(id = savedId)
        syncAlarm(savedTask)
        requestSync()
        savedId
    }

    suspend fun setCompleted(task: TaskItem, completed: Boolean): TaskItem? = withContext(Dispatchers.IO) {
        // This re-reads the stored row so a stale caller copy cannot overwrite other fields.
        val current = dao.getTaskById(task.id) ?: return@withContext null
        // When nothing changes, the row is left untouched: no new updatedAt, no dirty mark, no
        // sync.
        if (current.isCompleted == completed) return@withContext current

        val updated = current.copy(
            isCompleted = completed,
            completedAtMillis = if (completed) System.currentTimeMillis() else null,
            updatedAtMillis = System.currentTimeMillis(),
            isDirty = true,
        )
        dao.updateTask(updated)
        syncAlarm(updated)
        requestSync()
        updated
    }

    /**
     * Repeats an alarm after [minutes] from now. Working on the stored entity means the
     * checklist, description — everything — survives the snooze, and re-arming goes
     * through the same syncAlarm() checks as a save.
     * Returns the updated task, or null if it no longer exists.
     */
    suspend fun snoozeTask(taskId: Long, minutes: Int): TaskItem? = withContext(Dispatchers.IO) {
        val current = dao.getTaskById(taskId) ?: return@withContext null
        val updated = current.copy(
            alertTimeMillis = System.currentTimeMillis() + minutes * 60_000L,
            isAlertEnabled = true,
            updatedAtMillis = System.currentTimeMillis(),
            isDirty = true,
        )
        dao.updateTask(updated)

        // syncAlarm below dismisses the notification only for completed or deleted
        // tasks, so the old one must come down explicitly before re-arming.
        NotificationHelper.cancelNotification(context, taskId)

        syncAlarm(updated)
        requestSync()
        updated
    }

    suspend fun updateChecklist(task: TaskItem, items: List<SubTask>) = withContext(Dispatchers.IO) {
        val current = dao.getTaskById(task.id) ?: return@withContext
        val updated = current.copy(
            checklistJson = TaskItem.serializeChecklist(items),
            updatedAtMillis = System.currentTimeMillis(),
            isDirty = true,
        )
        dao.updateTask(updated)
        requestSync()
    }

    suspend fun deleteTask(task: TaskItem): Unit = withContext(Dispatchers.IO) {
        // The alarm and notification are cancelled before the lookup, so they come down even if
        // the row is already gone.
        AlarmScheduler.cancelTaskAlert(context, task.id)
        NotificationHelper.cancelNotification(context, task.id)
        val current = dao.getTaskById(task.id) ?: return@withContext

        if (current.ownerId.isBlank()) {
            // Private: never synced, so no tombstone to carry.
            dao.deleteTaskById(current.id)
        } else {
            // Shared: tombstone so the deletion reaches other devices and the server.
            dao.updateTask(
                current.copy(
                    isDeleted = true,
                    updatedAtMillis = System.currentTimeMillis(),
                    isDirty = true,
                ),
            )
            requestSync()
        }
    }

    /**
     * Brings back a deleted task and re-arms its alarm via [syncAlarm]. If a row with the
     * same uid is still stored, that row is revived instead of inserting a new one.
     */
    suspend fun restoreTask(task: TaskItem) = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val restored = task.copy(updatedAtMillis = now, isDirty = true, isDeleted = false)

        val existing = dao.getByUid(task.uid)
        val newId = if (existing == null) {
            dao.insertTask(restored)
        } else {
            // This reuses the stored row's id so the uid keeps a single row.
            dao.updateTask(restored.copy(id = existing.id))
            existing.id
        }
        syncAlarm(restored.copy(id = newId))
        requestSync()
    }

    /**
     * Only the owner's device rings a task's alarm; tasks without an owner ring on
     * every device.
     */
    fun ringsOnThisDevice(task: TaskItem): Boolean {
        val owner = session.currentUserId
        return task.ownerId.isBlank() || task.ownerId == owner
    }

    fun syncAlarm(task: TaskItem) {
        // A null alert time counts as 0, so it is never in the future. Past, null, disabled,
        // completed and deleted alerts all fall through to cancel.
        val canAlert = !task.isDeleted && !task.isCompleted && task.isAlertEnabled &&
            (task.alertTimeMillis ?: 0L) > System.currentTimeMillis() &&
            ringsOnThisDevice(task)
        if (canAlert) {
            AlarmScheduler.scheduleTaskAlert(context, task)
        } else {
            AlarmScheduler.cancelTaskAlert(context, task.id)
        }
        // Completing or deleting a task dismisses its on-screen alarm.
        if (task.isCompleted || task.isDeleted) {
            NotificationHelper.cancelNotification(context, task.id)
        }
    }

    suspend fun rescheduleAllAlarms() = withContext(Dispatchers.IO) {
        // syncAlarm both arms due alerts and cancels stale ones for every active row.
        dao.getAllActive().forEach { syncAlarm(it) }
    }

    private fun requestSync() {
        // When signed out, no sync is requested. Rows stay dirty until a later request.
        if (session.session.value != null) SyncScheduler.requestSync(context)
    }

    // --- Export / import ---------------------------------------------------------

    /** Serializes all active tasks to a backup file's contents. */
    suspend fun exportTasksToJson(): String = withContext(Dispatchers.IO) {
        val tasks = dao.getAllActive()
        val array = JSONArray()
        for (task in tasks) {
            array.put(
                JSONObject()
                    .put("uid", task.uid)
                    .put("title", task.title)
                    .put("description", task.description)
                    .put("date", task.date)
                    .put("time", task.time)
                    .put("alertTimeMillis", task.alertTimeMillis ?: JSONObject.NULL)
                    .put("isAlertEnabled", task.isAlertEnabled)
                    .put("category", task.category)
                    .put("priority", task.priority.name)
                    .put("isCompleted", task.isCompleted)
                    .put("checklistJson", task.checklistJson)
                    .put("ownerName", task.ownerName),
            )
        }
        JSONObject()
            .put("version", 2)
            .put("appName", "DayPlanner")
            .put("exportedAt", System.currentTimeMillis())
            .put("tasks", array)
            .toString(2)
    }

    /**
     * Imports a backup file. Tasks whose uid already exists are skipped, so
     * importing the same file twice can't create duplicates. Imported tasks are
     * adopted by the signed-in account.
     */
    suspend fun importTasksFromJson(json: String): ImportResult = withContext(Dispatchers.IO) {
        val root = try {
            // Any parse failure surfaces as the same user-facing message.
            JSONObject(json)
        } catch (e: Exception) {
            throw IllegalArgumentException("That file isn't a Day Planner backup.")
        }
        val array = root.optJSONArray("tasks")
            ?: throw IllegalArgumentException("That file isn't a Day Planner backup.")

        val existingUids = dao.getAllUids().toHashSet()
        // Imported tasks are stamped with the importer's identity, not the backup's.
        val me = session.session.value
        var imported = 0
        var skipped = 0

        for (i in 0 until array.length()) {
            // Non-object entries are dropped without counting as skipped.
            val json = array.optJSONObject(i) ?: continue
            val title = json.optString("title").trim()
            val date = json.optString("date")
            // The regexes check shape only. Month, day and hour values are not range-checked.
            if (title.isBlank() || !DATE_REGEX.matches(date)) { skipped++; continue }

            // Accept the backup's uid only when it is a real UUID.
            val uid = json.optString("uid").takeIf { it.matches(UUID_REGEX) }
                ?: UUID.randomUUID().toString()
            if (uid in existingUids) { skipped++; continue }

            val entity = TaskItem(
                title = title.take(200),
                description = json.optString("description").take(4000),
                date = date,
                time = json.optString("time").takeIf { it.matches(TIME_REGEX) } ?: "09:00",
                alertTimeMillis = if (json.isNull("alertTimeMillis")) null
                    else json.optLong("alertTimeMillis"),
                isAlertEnabled = json.optBoolean("isAlertEnabled", true),
                category = json.optString("category", "Focus"),
                priority = Priority.fromName(json.optString("priority")),
                isCompleted = json.optBoolean("isCompleted", false),
                checklistJson = json.optString("checklistJson", "[]"),
                uid = uid,
                ownerId = me?.userId ?: "",
                ownerName = me?.displayName ?: "",
            )
            syncAlarm(entity.copy(id = dao.insertTask(entity)))
            // Recording the uid catches duplicates within the same file, not only against stored
            // rows.
            existingUids.add(uid)
            imported++
        }
        // Sync is only requested if at least one row was inserted.
        if (imported > 0) requestSync()
        ImportResult(added = imported, skipped = skipped)
    }

    companion object {
        /**
         * matches() requires the whole string to fit, not a substring.
         */
        private val DATE_REGEX = Regex("\\d{4}-\\d{2}-\\d{2}")
        private val TIME_REGEX = Regex("\\d{2}:\\d{2}")

        // Matches java.util.UUID.toString(); anything else gets a fresh one.
        private val UUID_REGEX = Regex(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}",
        )

        fun getTodayDateString(): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
}
