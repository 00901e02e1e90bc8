/*
 * Sealed root for icon descriptions; every subtype supplies a label.
 */
package dralalio.launcher.icon

sealed class IconDescriptor {

    abstract val label: String

}
