/*
 * Lazily builds one shared Room database file, billing.db, and exposes its DAO through
 * getBillingDao.
 */
package com.draranor.billing.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.BillingDao

abstract class BillingDb : RoomDatabase() {
    companion object {
        @Volatile
        private var instance: BillingDb? = null
        fun getDatabase(context: Context): BillingDb {
            instance?.let { return it }
            synchronized(this) {
                // Rechecking under the lock stops two threads that both missed the unlocked fast
                // path from each building a database.
                instance?.let { return it }
                // On a schema version change with no migration, the tables are dropped and
                // recreated, losing stored rows.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    BillingDb::class.java,
                    "billing.db"
                ).fallbackToDestructiveMigration().build()
                return instance!!
            }
        }
    }


    abstract fun getBillingDao(): BillingDao
}
