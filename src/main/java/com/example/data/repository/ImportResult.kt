/*
 * Pairs the added and skipped counts that an import reports back.
 */
package com.example.data.repository

data class ImportResult(
    val added: Int,
    val skipped: Int,
)
