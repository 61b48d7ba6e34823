/*
 * Room generates the code that stores, deletes and lists custom background rows from these
 * declarations.
 */
package com.dranevio.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dranevio.data.db.models.CustomBackgroundDBModel

@Dao
interface CustomBackgroundDAO {

    /**
     * A conflicting row is replaced instead of raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBackground(customBG: CustomBackgroundDBModel)

    @Delete
    fun deleteBackground(customBG: CustomBackgroundDBModel)

    @Query("SELECT * FROM custom_backgrounds")
    fun getAllBackgrounds(): List<CustomBackgroundDBModel>
}
