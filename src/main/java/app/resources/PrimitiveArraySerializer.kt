/*
 * Gives primitive arrays a shared KSerializer. A subclass supplies the size, the builder and the
 * element reads and writes. serialize opens a collection of that size and lets writeContent fill
 * it. deserialize fills a builder started from an empty array, then builds the result.
 */
package app.resources

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Collects decoded elements of a primitive array. */
abstract class PrimitiveArrayBuilder<Array> {
    abstract fun build(): Array
}

/**
 * Serializes a primitive array ([Array], such as CharArray) as a collection of [Element]s,
 * described as "<element name>Array".
 */
abstract class PrimitiveArraySerializer<Element, Array, Builder : PrimitiveArrayBuilder<Array>>(
    elementSerializer: KSerializer<Element>
) : KSerializer<Array> {
    final override val descriptor: SerialDescriptor = ArrayDescriptor(elementSerializer.descriptor)

    protected abstract fun collectionSize(it: Array): Int
    protected abstract fun toBuilder(it: Array): Builder
    protected abstract fun empty(): Array
    /**
     * checkIndex is false when elements arrive in order with a known size, and true when the
     * decoder names each index.
     */
    protected abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean)
    protected abstract fun writeContent(encoder: CompositeEncoder, content: Array, size: Int)

    final override fun serialize(encoder: Encoder, value: Array) {
        val size = collectionSize(value)
        val composite = encoder.beginCollection(descriptor, size)
        writeContent(composite, value, size)
        composite.endStructure(descriptor)
    }

    final override fun deserialize(decoder: Decoder): Array {
        val builder = toBuilder(empty())
        val composite = decoder.beginStructure(descriptor)
        // Sequential decoders give the size up front, so exactly that many elements are read, in
        // order.
        if (composite.decodeSequentially()) {
            val size = composite.decodeCollectionSize(descriptor)
            for (index in 0 until size) readElement(composite, index, builder, false)
        } else {
            // Otherwise the decoder names each element's index until it returns DECODE_DONE.
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                readElement(composite, index, builder, true)
            }
        }
        composite.endStructure(descriptor)
        return builder.build()
    }
}

/** Appends chars after those of [initial], growing as needed. */
class CharArrayBuilder(initial: CharArray) : PrimitiveArrayBuilder<CharArray>() {
    /**
     * Capacity is at least 10, so doubling never stays at zero: from an empty start, the 11th
     * append grows the buffer to 20.
     */
    private var buffer = initial.copyOf(maxOf(initial.size, 10))
    private var position = initial.size

    fun append(c: Char) {
        if (position == buffer.size) buffer = buffer.copyOf(buffer.size * 2)
        buffer[position++] = c
    }

    /**
     * Copies only the appended chars, dropping the spare capacity.
     */
    override fun build(): CharArray = buffer.copyOf(position)
}
