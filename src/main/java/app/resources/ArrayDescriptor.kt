/*
 * Describes a collection whose serial name is the referenced element descriptor's name followed by
 * "Array", so a referenced name "Int" yields "IntArray".
 */
package app.resources

import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayDescriptor(reference: SerialDescriptor) : CollectionDescriptor(reference) {
    private val _serialName: String

    override val serialName: String
        get() = _serialName

    init {
        _serialName = reference.serialName + "Array"
    }
}
