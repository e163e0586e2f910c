/*
 * Holds one task record whose checklist is stored as a JSON array string, and converts between
 * that string and SubTask lists. Both checklist readers go through parseChecklistJson.
 * serializeChecklist writes the same id, title and isDone keys that the parser reads back, but
 * parsing drops items with blank titles.
 */
package com.example.data.model

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Defaults are evaluated on each construction, so each instance built without them gets its own
 * uid and the current time for both timestamps.
 */
data class TaskItem(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val date: String,
    val time: String,
    val alertTimeMillis: Long? = null,
    val isAlertEnabled: Boolean = true,
    val category: String = "Focus",
    val priority: Priority = Priority.MEDIUM,
    val isCompleted: Boolean = false,
    val completedAtMillis: Long? = null,
    val checklistJson: String = "[]",
    val sharedWith: String = "",
    val collaborationStatus: String = "",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
    val uid: String = UUID.randomUUID().toString(),
    val ownerId: String = "",
    val ownerName: String = "",
    val lastEditedBy: String = "",
    val isDirty: Boolean = true,
    val isDeleted: Boolean = false,
    val isPrivate: Boolean = false
) {
    fun parseChecklist(): List<SubTask> = parseChecklistJson(checklistJson, id)

    /**
     * Counts come after blank titles are filtered out. For example, three stored items, one with a
     * blank title and one done, give (1, 2).
     */
    fun getChecklistProgress(): Pair<Int, Int> {
        val items = parseChecklist()
        val done = items.count { it.isDone }
        val total = items.size
        return Pair(done, total)
    }

    companion object {
        fun serializeChecklist(items: List<SubTask>): String {
            val array = JSONArray()
            items.forEach { st ->
                val obj = JSONObject()
                    .put("id", st.id)
                    .put("title", st.title)
                    .put("isDone", st.isDone)
                array.put(obj)
            }
            return array.toString()
        }

        /**
         * A missing id falls back to "seed_index", so seed 7 at stored position 2 gives "7_2". The
         * index counts positions before filtering.
         */
        fun parseChecklistJson(json: String, fallbackSeed: Long = 0L): List<SubTask> {
            if (json.isBlank()) return emptyList()
            return try {
                val array = JSONArray(json)
                buildList {
                    for (i in 0 until array.length()) {
                        val obj = array.getJSONObject(i)
                        add(
                            SubTask(
                                id = obj.optString("id", "${fallbackSeed}_$i"),
                                title = obj.optString("title", ""),
                                isDone = obj.optBoolean("isDone", false)
                            )
                        )
                    }
                }.filter { it.title.isNotBlank() }
            } catch (e: Exception) {
                // Malformed JSON or one non-object element discards the whole list, not just the
                // bad item.
                emptyList()
            }
        }
    }
}
