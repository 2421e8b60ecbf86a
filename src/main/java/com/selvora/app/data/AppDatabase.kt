/*
 * Declares the Room database over six entity tables and hands out one shared instance through a
 * double-checked lock. A database at version 1 reaches version 2 through a migration that only
 * adds the pending_photos table. Callers reach each table through the DAOs on the returned
 * instance.
 */
package com.selvora.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [LocationEntity::class, ToteEntity::class, ItemEntity::class, MovementEntity::class, PendingPhotoEntity::class, SearchEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
    abstract fun toteDao(): ToteDao
    abstract fun itemDao(): ItemDao
    abstract fun searchDao(): SearchDao
    abstract fun movementDao(): MovementDao
    abstract fun pendingPhotoDao(): PendingPhotoDao

    companion object {
        /**
         * Volatile so a thread that reads it outside the lock sees an instance that is fully
         * built.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room checks the resulting table against the entity after migrating, so this
                // column list must match PendingPhotoEntity.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pending_photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photoPath` TEXT NOT NULL, `toteId` INTEGER NOT NULL, `createdMs` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT)")
            }
        }

        /**
         * Once the instance is set, callers return it without taking the lock.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // The application context keeps the shared instance from holding an Activity.
            // Checked again under the lock, so a caller that waited takes the instance just built.
            val instance = INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "selvora.db"
            )
                .addMigrations(MIGRATION_1_2)
                .build()
            INSTANCE = instance
            instance
        }
    }
}
