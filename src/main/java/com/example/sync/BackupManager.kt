package com.example.sync

import android.content.Context
import android.net.Uri
import com.example.data.repository.ImportResult
import com.example.data.repository.TaskRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local file backup / restore through content URIs, such as those the system file
 * picker hands out.
 *
 * The backup format is the JSON produced by [com.example.data.repository.TaskRepository.exportTasksToJson].
 */
class BackupManager(
    private val context: Context,
    private val repository: TaskRepository
) {

    /** Writes the current task list to the file identified by [uri] (in "wt" / truncate mode). */
    suspend fun exportToUri(uri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        // runCatching turns every exception, including the error() calls below, into a failed
        // Result instead of throwing to the caller.
        runCatching {
            val json = repository.exportTasksToJson()
            // "wt" truncates, so a shorter export leaves no tail of an older, longer backup. A
            // null stream becomes a failure.
            val out = context.contentResolver.openOutputStream(uri, "wt")
                ?: error("Couldn't open the file for writing.")
            // use closes the writer and the stream under it, flushing buffered text.
            out.bufferedWriter(Charsets.UTF_8).use { it.write(json) }
        }
    }

    /** Reads a backup from [uri] and imports it through the repository. */
    suspend fun importFromUri(uri: Uri): Result<ImportResult> = withContext(Dispatchers.IO) {
        runCatching {
            val text = context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: error("Couldn't open that file.")
            // The limit counts characters of text already read. Anything over ten million is
            // refused before the repository parses it.
            if (text.length > 10_000_000) error("That file is too large to be a Day Planner backup.")
            repository.importTasksFromJson(text)
        }
    }
}
