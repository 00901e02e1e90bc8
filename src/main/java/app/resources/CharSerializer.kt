/*
 * Serializes a Char as a primitive CHAR under the serial name kotlin.Char, reading and writing it
 * directly through the decoder and encoder.
 */
package app.resources

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CharSerializer : KSerializer<Char> {
    override fun deserialize(decoder: Decoder): Char = decoder.decodeChar()

    override val descriptor: SerialDescriptor = PrimitiveDescriptor(
            "kotlin.Char", PrimitiveKind.CHAR)

    override fun serialize(encoder: Encoder, value: Char) = encoder.encodeChar(value)
}
