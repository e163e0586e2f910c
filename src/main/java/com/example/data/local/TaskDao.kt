/*
 * Declares the Room queries over the tasks table that the screens, the alarms and the cloud sync
 * use. A soft-deleted row (isDeleted = 1) stays as a tombstone: the observers and getAllActive
 * skip it, but the uid lookups and getDirty still see it. markClean and purgeTombstone act only
 * while updatedAtMillis still equals the value that was pushed, so an edit made during a push
 * stays dirty.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.TaskItem
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    /**
     * A row with the same id is replaced, which is how a pulled copy overwrites the local one; the
     * returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskItem): Long

    @Update
    suspend fun updateTask(task: TaskItem)

    @Query("SELECT * FROM tasks WHERE date = ? AND isDeleted = 0")
    fun observeTasksForDate(date: String): Flow<List<TaskItem>>

    /**
     * BETWEEN compares the date text, so the range is right only while the stored dates sort as
     * text in date order.
     */
    @Query("SELECT DISTINCT date FROM tasks WHERE isDeleted = 0 AND date BETWEEN ? AND ?")
    fun observeDatesWithTasks(from: String, to: String): Flow<List<String>>

    @Query("SELECT * FROM tasks WHERE isDeleted = 0 ORDER BY date ASC, time ASC")
    suspend fun getAllActive(): List<TaskItem>

    @Query("SELECT * FROM tasks WHERE id = ? LIMIT 1")
    suspend fun getTaskById(id: Long): TaskItem?

    @Query("SELECT * FROM tasks WHERE uid = ? LIMIT 1")
    suspend fun getByUid(uid: String): TaskItem?

    @Query("SELECT uid FROM tasks")
    suspend fun getAllUids(): List<String>

    @Query("SELECT * FROM tasks WHERE isAlertEnabled = 1 AND isCompleted = 0 AND isDeleted = 0 AND alertTimeMillis >= ? ORDER BY alertTimeMillis ASC")
    suspend fun getUpcomingAlertTasks(fromMillis: Long): List<TaskItem>

    @Query("SELECT * FROM tasks WHERE isDirty = 1")
    suspend fun getDirty(): List<TaskItem>

    @Query("SELECT * FROM tasks WHERE ownerId != ''")
    suspend fun getCloudLinked(): List<TaskItem>

    @Query("DELETE FROM tasks WHERE id = ?")
    suspend fun deleteTaskById(id: Long)

    @Query("UPDATE tasks SET isDirty = 0 WHERE uid = ? AND updatedAtMillis = ?")
    suspend fun markClean(uid: String, updatedAt: Long): Int

    @Query("DELETE FROM tasks WHERE uid = ? AND isDeleted = 1 AND updatedAtMillis = ?")
    suspend fun purgeTombstone(uid: String, updatedAt: Long): Int

    /**
     * Gives each unowned, non-private task to ownerId and marks it dirty so the next push uploads
     * it; returns the row count.
     */
    @Query("UPDATE tasks SET ownerId = ?, ownerName = ?, isDirty = 1 WHERE ownerId = '' AND isPrivate = 0")
    suspend fun claimLocalTasks(ownerId: String, ownerName: String): Int

    @Query("UPDATE tasks SET ownerName = ? WHERE ownerId = ? AND ownerName != ?")
    suspend fun updateOwnerName(ownerId: String, name: String)

    @Query("DELETE FROM tasks WHERE ownerId != ''")
    suspend fun deleteCloudLinked()
}
