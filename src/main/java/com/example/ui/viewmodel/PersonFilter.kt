package com.example.ui.viewmodel

/** Whose tasks the planner shows: everyone's, or one person's. */
sealed interface PersonFilter {
    data object Everyone : PersonFilter
    data class Only(val userId: String) : PersonFilter
}
