/*
 * Provides one Room AppDatabase per Koin container, built on first request.
 */
package com.dranevio.di.modules

import androidx.room.Room
import com.dranevio.data.db.AppDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * File name Room opens or creates.
 */
private const val DB_NAME = "dranevio.db"

val databaseModule = module {

    single {
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            DB_NAME
        ).build()
    }
}
