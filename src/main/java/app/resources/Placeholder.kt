/*
 * Stateless singleton with no members, usable only by identity.
 */
package app.resources

object Placeholder
