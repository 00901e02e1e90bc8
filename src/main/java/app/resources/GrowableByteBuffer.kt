/*
 * Byte buffer that appends with put and swaps its backing array for a larger copy when it runs out
 * of room; toByteArray returns only the filled part.
 */
package app.resources

import java.util.Arrays

/**
 * A [BaseBuffer] that allows extending the underlying array
 */
class GrowableByteBuffer(byteArray: ByteArray) : BaseBuffer<ByteArray>() {
    private var buffer: ByteArray = byteArray

    /**
     * The given array counts as full content, so put appends after its bytes.
     */
    override var size: Int = byteArray.size
        private set

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(minCapacity: Int) {
        if (buffer.size < minCapacity) {
            // The new length comes from growCapacity, given the requested minimum and double the
            // current length.
            buffer = Arrays.copyOf(
                    buffer, growCapacity(minCapacity, buffer.size * 2))
        }
    }

    fun put(byte: Byte) {
        reserve()
        buffer[size++] = byte
    }

    override fun toByteArray(): ByteArray = buffer.copyOf(size)
}
