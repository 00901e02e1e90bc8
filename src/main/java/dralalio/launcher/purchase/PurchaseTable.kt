/*
 * Keeps entitlements in a SQLite table and mirrors the whole table in a LiveData list. Each write,
 * a batch insert or a single-column update, re-reads all rows ordered by purchase time and posts
 * them, so observers get a full list rather than a change. Rows are matched by the order_id
 * column, which holds the entitlement's purchase id, while the token column holds its order id.
 */
package dralalio.launcher.purchase

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.database.sqlite.transaction
import androidx.lifecycle.LiveData
import dralalio.launcher.core.rows
import androidx.lifecycle.MutableLiveData

/**
 * The purchases table: one row per entitlement, keyed by its order id (Entitlement's purchase id).
 */
class PurchaseTable(private val helper: SQLiteOpenHelper) : PurchaseDao() {
    private val all = MutableLiveData<List<Entitlement>>()

    override fun getAllEntitlements(): LiveData<List<Entitlement>> {
        // The first call posts asynchronously, so the returned LiveData may still be empty when
        // handed back; later calls reuse whatever a write last posted.
        if (all.value == null) all.postValue(getEntitlements())
        return all
    }

    override fun getEntitlements(): List<Entitlement> =
        helper.rows("SELECT order_id, sku, purchase_time, token, jwt, flags FROM $TABLE ORDER BY purchase_time") { c ->
            Entitlement(c.getString(0), c.getString(1), c.getLong(2), c.getString(3), c.getString(4), c.getInt(5))
        }

    override fun insertEntitlements(entitlements: List<Entitlement>) {
        helper.writableDatabase.transaction {
            for (e in entitlements) {
                // CONFLICT_REPLACE drops an existing row with the same order_id and inserts the
                // new one, so its jwt and flags are overwritten and purchase_state returns to its
                // default 0.
                insertWithOnConflict(TABLE, null, ContentValues().apply {
                    put("order_id", e.getPurchaseId())
                    put("sku", e.getSku())
                    put("purchase_time", e.getPurchaseTimeMillis())
                    put("token", e.getOrderId())
                    put("jwt", e.getJwt())
                    put("flags", e.getFlags())
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        // Posted once after the transaction commits, not once per row.
        changed()
    }

    override fun updatePurchaseTime(orderId: String, purchaseTime: Long) = update(orderId, "purchase_time", purchaseTime)

    override fun updateOrderId(orderId: String, newOrderId: String) = update(orderId, "order_id", newOrderId)

    override fun updateJwt(orderId: String, jwt: String) = update(orderId, "jwt", jwt)

    override fun updateToken(orderId: String, token: String) = update(orderId, "token", token)

    override fun updateFlags(orderId: String, flags: Int) = update(orderId, "flags", flags)

    override fun updatePurchaseState(orderId: String, state: Int) = update(orderId, "purchase_state", state)

    override fun updateSku(orderId: String, sku: String) = update(orderId, "sku", sku)

    /**
     * Long and Int keep their numeric type; anything else, such as a String, is stored as its
     * toString(). A call that matches no row changes nothing but still reposts the list.
     */
    private fun update(orderId: String, column: String, value: Any) {
        val values = ContentValues()
        when (value) {
            is Long -> values.put(column, value)
            is Int -> values.put(column, value)
            else -> values.put(column, value.toString())
        }
        helper.writableDatabase.update(TABLE, values, "order_id = ?", arrayOf(orderId))
        changed()
    }

    private fun changed() = all.postValue(getEntitlements())

    companion object {
        private const val TABLE = "purchases"
        const val CREATE = "CREATE TABLE $TABLE (order_id TEXT PRIMARY KEY, sku TEXT NOT NULL, " +
                "purchase_time INTEGER NOT NULL, token TEXT NOT NULL, jwt TEXT, flags INTEGER NOT NULL, " +
                "purchase_state INTEGER NOT NULL DEFAULT 0)"
    }
}
