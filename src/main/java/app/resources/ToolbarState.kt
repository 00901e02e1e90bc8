/*
 * Immutable toolbar values; when omitted, the toolbar is not editable and has no header position.
 */
package app.resources

data class ToolbarState(
    val text : CharSequence?,
    val editable : Boolean = false,
    val headerPosition : Int? = null
)
