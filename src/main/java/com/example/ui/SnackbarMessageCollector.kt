package com.example.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Shows each emitted string message in a snackbar. */
internal class SnackbarMessageCollector(private val snackbar: SnackbarHostState) :
    FlowCollector<String> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so later messages wait their turn.
     */
    override suspend fun emit(value: String) {
        snackbar.showSnackbar(value)
    }
}
