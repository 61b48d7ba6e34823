/*
 * Backs the custom background repository with the Room DAO, saving file paths and listing only
 * backgrounds whose files still exist. Listing also deletes rows whose files are gone, so each
 * read can change the table.
 */
package com.dranevio.data.db

import com.dranevio.data.db.models.CustomBackgroundDBModel
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.domain.repos.CustomBackgroundRepo
import java.io.File

class CustomBackgroundRepoImpl(private val customBGDao: CustomBackgroundDAO) :
    CustomBackgroundRepo {

    override suspend fun saveCustomBackground(path: String) {
        customBGDao.insertBackground(CustomBackgroundDBModel(path))
    }

    override suspend fun removeCustomBackground(customBackgroundDBModel: CustomBackgroundDBModel) {
        customBGDao.deleteBackground(customBackgroundDBModel)
    }

    override suspend fun getAllCustomBackgrounds(): List<BackgroundPreviewModel> {
        val allBackgrounds = customBGDao.getAllBackgrounds()
        // With three rows and one missing file, two models are returned and one row is deleted.
        val validBackgroundsDB = allBackgrounds.filter { File(it.path).exists() }
        // minus compares by data class equality, so every row equal to a valid one is kept.
        val invalidBackgroundsDB = allBackgrounds.minus(validBackgroundsDB)
        removeBackgroundsFromDB(invalidBackgroundsDB)
        return validBackgroundsDB.map {
            it.toBackgroundModel()
        }
    }

    private suspend fun removeBackgroundsFromDB(backgrounds: List<CustomBackgroundDBModel>) {
        backgrounds.forEach {
            this.removeCustomBackground(it)
        }
    }
}
