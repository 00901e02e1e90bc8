/*
 * Keeps the "apps" table of an SQLiteOpenHelper, with one row per package and user pair and the
 * time that pair was last launched, starting at 0. insert adds a row, launched stamps its time,
 * remove deletes it, and the two reads look rows up by package or by launch time. The table must
 * already exist, built from the CREATE text, before any of these calls run.
 */
package app.resources

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dralalio.launcher.core.rows

/** The apps table: one row per installed app and user, with when it was last launched. */
class AppTable(private val helper: SQLiteOpenHelper) {
    /** The ids of the apps launched since [since], the latest first, [limit] at most. */
    fun getRecentAppIds(since: Long, limit: Int): List<Int> =
        helper.rows("SELECT _id FROM $TABLE WHERE last_launched >= ? ORDER BY last_launched DESC LIMIT ?", since, limit) { it.getInt(0) }

    /**
     * Matches the package under any user, so it is true when at least one profile has a row for
     * it.
     */
    fun containsPackage(name: String): Boolean = helper.readableDatabase.rawQuery(
        "SELECT 1 FROM $TABLE WHERE package = ? LIMIT 1", arrayOf(name)).use { it.count > 0 }

    /**
     * With CONFLICT_IGNORE, a package and user pair that already has a row keeps that row and its
     * last_launched; no exception is thrown.
     */
    fun insert(packageName: String, user: Long) {
        helper.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
            put("package", packageName)
            put("user", user)
        }, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Deletes only this user's row, so rows for the same package under other profiles stay.
     */
    fun remove(packageName: String, user: Long) {
        helper.writableDatabase.delete(TABLE, "package = ? AND user = ?", arrayOf(packageName, user.toString()))
    }

    /**
     * Changes no row when the pair was never inserted; it does not create one.
     */
    fun launched(packageName: String, user: Long, time: Long) {
        helper.writableDatabase.update(TABLE, ContentValues().apply { put("last_launched", time) },
            "package = ? AND user = ?", arrayOf(packageName, user.toString()))
    }

    companion object {
        private const val TABLE = "apps"
        /**
         * New rows get last_launched 0, so getRecentAppIds returns never-launched apps only when
         * since is 0 or less.
         */
        const val CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT NOT NULL, " +
                "user INTEGER NOT NULL, last_launched INTEGER NOT NULL DEFAULT 0, UNIQUE (package, user))"
    }
}
