/*
 * Adds no members; only narrows BaseCallback with contravariant V.
 */
package app.resources

interface Callback<in V> : BaseCallback<V>
