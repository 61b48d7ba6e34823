/*
 * Declares a Room database whose only table is the custom backgrounds table, at schema version 1,
 * and exposes its DAO.
 */
package com.dranevio.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dranevio.data.db.models.CustomBackgroundDBModel

@Database(entities = [CustomBackgroundDBModel::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun customBGDao(): CustomBackgroundDAO
}
