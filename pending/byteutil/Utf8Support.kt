/*
 * Holds UTF-8 and hex helpers: a lowercase hex table, a hex digit parser, a byte-range write into
 * an okio Buffer, and a validating UTF-8 scanner. The scanner decodes one sequence at a time,
 * rejects malformed, overlong, surrogate and filtered code points, and sums UTF-16 units until
 * count code points are passed.
 */
package byteutil

import okio.Buffer
import okio.ByteString

internal val HEX_CHARS = charArrayOf(
    '0', '1', '2', '3',
    '4', '5', '6', '7',
    '8', '9', 'a', 'b',
    'c', 'd', 'e', 'f'
)

internal fun ByteArray.codePointIndex(count: Int) = codePointIndexOf(count)

/**
 * Throws IllegalArgumentException for any character outside 0-9, a-f and A-F.
 */
internal val Char.hexDigitValue get() = hexValue()

internal fun ByteString.writeSegment(buffer: Buffer, pos: Int, limit: Int) {
    buffer.write(bytes(), pos, limit)
}

/**
 * Returns the UTF-16 length of the first [count] code points of this UTF-8 data, or -1 if an
 * invalid or rejected code point is met before them.
 */
private fun ByteArray.codePointIndexOf(count: Int): Int {
    val trimmed = size
    var i = 0
    var j = 0
    var len = 0

    while (i < trimmed) {
        val c = this[i]

        if (c >= 0) {
            // Each branch checks len == count before decoding, so bytes after the wanted code
            // points, even invalid ones, never affect the result.
            if (len == count)
                return j

            len++

            if (c.toInt().isRejectedCodePoint)
                return -1

            j += c.toInt().codePointLittleEndianSize

            i++

            while (i < trimmed && this[i] >= 0x00) {
                val next = this[i]

                i++

                if (len == count)
                    return j

                len++

                if (next.toInt().isRejectedCodePoint)
                    return -1

                j += next.toInt().codePointLittleEndianSize
            }
        }
        else if (c.toInt() shr 5 == -2) {
            // A lead byte with no following byte is a truncated sequence.
            if (trimmed <= i + 1) {
                if (len == count)
                    return j

                return -1
            }

            val next = this[i + 1]

            if ((next.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            // The xor with 0xf80 cancels the sign extension and marker bits; for C3 A9 the result
            // is 0xE9.
            val code = (c.toInt() shl 6) xor next.toInt() xor 0xf80

            // Values below 0x80 are overlong encodings.
            if (code < 0x80) {
                if (len == count)
                    return j

                return -1
            }

            if (len == count)
                return j

            len++

            if (code.isRejectedCodePoint)
                return -1

            j += code.codePointLittleEndianSize
            i += 2
        }
        else if (c.toInt() shr 4 == -2) {
            if (trimmed <= i + 2) {
                if (len == count)
                    return j

                return -1
            }

            val next = this[i + 1]

            if ((next.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            val next2 = this[i + 2]

            if ((next2.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            // The constant removes the sign-extended bits and marker bits of all three bytes at
            // once.
            val code = (c.toInt() shl 12) xor (next.toInt() shl 6) xor next2.toInt() xor 0xFFFE1F80.toInt()

            if (code < 0x800) {
                if (len == count)
                    return j

                return -1
            }

            // Surrogate halves are not valid code points in UTF-8.
            if (code in 0xd800..0xdfff) {
                if (len == count)
                    return j

                return -1
            }

            if (len == count)
                return j

            len++

            if (code.isRejectedCodePoint)
                return -1

            j += code.codePointLittleEndianSize
            i += 3
        }
        else if (c.toInt() shr 3 == -2) {
            if (trimmed <= i + 3) {
                if (len == count)
                    return j

                return -1
            }

            val next = this[i + 1]

            if ((next.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            val next2 = this[i + 2]

            if ((next2.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            val next3 = this[i + 3]

            if ((next3.toInt() and 0xc0) != 0x80) {
                if (len == count)
                    return j

                return -1
            }

            val code = (c.toInt() shl 18) xor (next.toInt() shl 12) xor (next2.toInt() shl 6) xor next3.toInt() xor 0x381f80

            // Values above U+10FFFF are outside Unicode; those below 0x10000 are overlong.
            if (code > 0x10ffff) {
                if (len == count)
                    return j

                return -1
            }

            if (code in 0xd800..0xdfff) {
                if (len == count)
                    return j

                return -1
            }

            if (code < 0x10000) {
                if (len == count)
                    return j

                return -1
            }

            if (len == count)
                return j

            len++

            if (code.isRejectedCodePoint)
                return -1

            // Adds two UTF-16 units from U+10000 upward and one otherwise; for a, U+1F600, b with
            // count 2 the result is 3.
            j += code.codePointLittleEndianSize
            i += 4
        }
        else {
            if (len == count)
                return j

            return -1
        }
    }

    // Input ended first: the UTF-16 length of all code points is returned, even if there are fewer
    // than count.
    return j
}

private fun Char.hexValue(): Int {
    return when (this) {
        in '0'..'9' -> (code - 48)
        in 'a'..'f' -> (code - 97 + 10)
        in 'A'..'F' -> (code - 65 + 10)
        else -> throw IllegalArgumentException("Unexpected hex digit: ${this}")
    }
}

// U+0000 …… U+FFFF
private val Int.codePointLittleEndianSize get() = if (this < 0x10000) 1 else 2

/**
 * Rejects C0 controls except LF and CR, DEL and the C1 range, and U+FFFD.
 */
private val Int.isRejectedCodePoint get() =
    isInRange(0x00, 0x1f) && this != 0x0a && this != 0x0d || isInRange(0x7f, 0x9f) || this == 0xfffd

private fun Int.isInRange(from: Int, to: Int): Boolean = this >= from && this <= to
