/*
 * Attaches an unsafe cursor to a buffer in read-write mode and reads one line ending at a given
 * index.
 */
package byteutil

import okio.Buffer
import bytes.resolveCursor
import bytes.toUtf8Bytes

private val HEX_DIGITS = "0123456789abcdef".toUtf8Bytes()

fun Buffer.attachCursor(unsafeCursor: Buffer.UnsafeCursor) = unsafeCursor.resolveCursor().also {
    check(it.buffer == null) { "already attached to a buffer" }
    it.buffer = this
    it.readWrite = true
}

val hexDigits get() = HEX_DIGITS

fun Buffer.readLineAt(pos: Long): String = when {
    // A CR just before pos is left out of the line and skipped together with the byte at pos.
    pos > 0L && getByte(pos - 1L) == '\r'.code.toByte() -> readUtf8(pos - 1L).also { skip(2L) }
    else -> readUtf8(pos).also { skip(1L) }
}
