package com.example.ui.viewmodel

import com.example.data.model.TaskItem

/** One open request for the editor sheet: the task (if any), its date and its owner. */
data class EditorRequest(val editing: TaskItem?, val date: String, val ownerId: String)
