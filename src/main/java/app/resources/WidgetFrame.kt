package app.resources

import common.AppIdentity

/** A widget as the app list and the ranker know it: its provider, shown in an icon style. */
class WidgetFrame(val iconStyle: IconStyle?, val owner: AppIdentity) {
    val packageName: String get() = owner.provider.packageName

    override fun equals(other: Any?) = other is WidgetFrame && other.owner == owner

    override fun hashCode() = owner.hashCode()
}
