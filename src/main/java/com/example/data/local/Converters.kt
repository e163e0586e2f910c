package com.example.data.local

import androidx.room.TypeConverter
import com.example.data.model.Priority

/** Stores a Priority by its enum name; an unknown name reads back as MEDIUM. */
class Converters {
    @TypeConverter
    fun fromPriority(priority: Priority): String = priority.name

    @TypeConverter
    fun toPriority(value: String): Priority = Priority.fromName(value)
}
