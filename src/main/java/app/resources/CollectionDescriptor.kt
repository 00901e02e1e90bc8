/*
 * Describes a list to kotlinx.serialization: its kind is LIST, every index shares one element
 * descriptor, and each element is named by its decimal index. Two descriptors are equal when their
 * serialName and element descriptor match, and hashCode uses those same two values.
 */
package app.resources

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/**
 * A list-like descriptor: any number of elements, each described by [elementDescriptor] and named
 * by its index.
 */
@OptIn(SealedSerializationApi::class, ExperimentalSerializationApi::class)
open class CollectionDescriptor(val elementDescriptor: SerialDescriptor) : SerialDescriptor {
    override val serialName: String get() = "kotlin.collections.ArrayList"
    override val kind: SerialKind get() = StructureKind.LIST
    /**
     * A single slot stands for the element type, however many elements the list holds.
     */
    override val elementsCount: Int get() = 1

    override fun getElementName(index: Int): String = index.toString()

    /**
     * "3" gives 3, while "x" or "1.5" throws.
     */
    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid list index")

    override fun isElementOptional(index: Int): Boolean = false

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        // Any non-negative index, 0 or 7 alike, gets the same descriptor.
        require(index >= 0) { "Illegal index $index, $serialName expects only non-negative indices" }
        return elementDescriptor
    }

    override fun equals(other: Any?): Boolean =
        other is CollectionDescriptor && serialName == other.serialName && elementDescriptor == other.elementDescriptor

    override fun hashCode(): Int = elementDescriptor.hashCode() * 31 + serialName.hashCode()

    override fun toString(): String = "$serialName($elementDescriptor)"
}
