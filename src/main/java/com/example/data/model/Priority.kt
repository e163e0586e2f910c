/*
 * Task priorities ranked by numeric level, from URGENT at 4 down to LOW at 1.
 */
package com.example.data.model

enum class Priority(val label: String, val level: Int) {
    URGENT("Urgent", 4),
    HIGH("High", 3),
    MEDIUM("Medium", 2),
    LOW("Low", 1);

    companion object {
        /**
         * A null or unknown name falls back to MEDIUM instead of throwing.
         */
        fun fromName(name: String?): Priority = values().firstOrNull { it.name.equals(name, true) } ?: MEDIUM
    }
}
