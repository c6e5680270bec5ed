// Stand-in for the host runtime's Uint8Array and ArrayBuffer: a byte array of fixed length and the buffer holding it.
package io.dcloud.uts

class ArrayBuffer(val bytes: ByteArray)

class Uint8Array(length: Number) {
    val buffer: ArrayBuffer = ArrayBuffer(ByteArray(length.toInt()))

    operator fun set(index: Int, value: Byte) {
        buffer.bytes[index] = value
    }
}
