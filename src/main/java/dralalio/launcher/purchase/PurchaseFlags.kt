/*
 * Bundles five capability booleans for a product and derives two more, verified and acknowledged,
 * once at construction.
 */
package dralalio.launcher.purchase

import app.resources.DeviceInfo

class PurchaseFlags(
    private val purchasable: Boolean,
    private val restorable: Boolean,
    private val upgradable: Boolean,
    private val consumable: Boolean,
    private val subscribable: Boolean
) {
    /**
     * DeviceInfo.isPhone() alone makes this true, even when the product is neither purchasable nor
     * restorable.
     */
    private val verified = purchasable || restorable || DeviceInfo.isPhone()
    /**
     * True only when purchasable and upgradable are both false, so (false, true) gives false.
     */
    private val acknowledged = !purchasable && !upgradable

    fun isVerified(): Boolean {
        return verified
    }

    fun isConsumable(): Boolean {
        return consumable
    }

    fun isPurchasable(): Boolean {
        return purchasable
    }

    fun isUpgradable(): Boolean {
        return upgradable
    }

    fun isRestorable(): Boolean {
        return restorable
    }

    fun isSubscribable(): Boolean {
        return subscribable
    }

    fun isAcknowledged(): Boolean {
        return acknowledged
    }

    override fun toString(): String {
        // Labels 1 to 5 follow constructor order, and 6 and 7 are the derived fields.
        return "E(1=$purchasable, 2=$restorable, 3=$upgradable, 4=$consumable, " +
                "5=$subscribable, 6=$verified, 7=$acknowledged)"
    }
}
