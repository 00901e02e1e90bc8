/*
 * Supplies a primitive SerialDescriptor with a chosen name and kind and no elements, equal to any
 * other one with the same name and kind.
 */
package app.resources

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Describes a primitive under its own serial name. Unlike the library's PrimitiveSerialDescriptor()
 * it accepts the built-in names ("kotlin.Char"), so a serializer can stand in for a built-in one.
 */
@OptIn(SealedSerializationApi::class, ExperimentalSerializationApi::class)
class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {
    /**
     * With no elements, every element accessor below throws IllegalStateException, whatever the
     * index or name.
     */
    override val elementsCount: Int get() = 0

    override fun getElementName(index: Int): String = throw IllegalStateException("Primitive descriptor has no elements")

    override fun getElementIndex(name: String): Int = throw IllegalStateException("Primitive descriptor has no elements")

    override fun isElementOptional(index: Int): Boolean = throw IllegalStateException("Primitive descriptor has no elements")

    override fun getElementDescriptor(index: Int): SerialDescriptor = throw IllegalStateException("Primitive descriptor has no elements")

    override fun getElementAnnotations(index: Int): List<Annotation> = throw IllegalStateException("Primitive descriptor has no elements")

    /**
     * Two descriptors named "kotlin.Char" with kind CHAR are equal; hashCode mixes the same two
     * fields so they hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is PrimitiveDescriptor && serialName == other.serialName && kind == other.kind

    override fun hashCode(): Int = serialName.hashCode() + 31 * kind.hashCode()

    /**
     * Shows only the name, not the kind.
     */
    override fun toString(): String = "PrimitiveDescriptor($serialName)"
}
