/*
 * Serializes CharArray with kotlinx.serialization by plugging char-specific steps into
 * PrimitiveArraySerializer: decoding appends each char element to a CharArrayBuilder, and encoding
 * writes the first size chars as indexed elements.
 */
package app.resources

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

object CharArraySerializer : PrimitiveArraySerializer<Char, CharArray, CharArrayBuilder>(Char.serializer()), KSerializer<CharArray> {

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: CharArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeCharElement(descriptor, index))
    }

    override fun collectionSize(it: CharArray): Int {
        return it.size
    }

    override fun toBuilder(it: CharArray): CharArrayBuilder {
        return CharArrayBuilder(it)
    }

    override fun empty(): CharArray {
        return CharArray(0)
    }

    override fun writeContent(encoder: CompositeEncoder, content: CharArray, size: Int) {
        // Only indices below size are written, so a content array longer than size has its tail
        // left out; size 0 writes nothing.
        for (i in 0..<size) {
            encoder.encodeCharElement(descriptor, i, content[i])
        }
    }
}
