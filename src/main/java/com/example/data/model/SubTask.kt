/*
 * Holds one sub-task's id, title and done flag, which defaults to false.
 */
package com.example.data.model

data class SubTask(
    val id: String,
    val title: String,
    val isDone: Boolean = false
)
