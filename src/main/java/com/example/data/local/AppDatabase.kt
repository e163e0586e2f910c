/*
 * Opens the Room database that holds the TaskItem table, using Converters for its column types.
 * getDatabase builds one shared instance per process, and taskDao returns the queries over it.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.example.data.model.TaskItem

@Database(entities = [TaskItem::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /** One database per process, opened on first use. */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // The second null check inside the lock means two threads that both pass the first
            // check still build only one database.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "day_planner.db")
                .build()
                .also { INSTANCE = it }
        }
    }
}
