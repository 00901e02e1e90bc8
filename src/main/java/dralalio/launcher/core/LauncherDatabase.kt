package dralalio.launcher.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resources.RangeStore
import app.resources.RangeTable

/**
 * The launcher's database: one plain table for each store.
 */
class LauncherDatabase(context: Context) : SQLiteOpenHelper(context, "launcher.db", null, 1) {

    val rangeStore: RangeStore = RangeTable(this)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(RangeTable.CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
