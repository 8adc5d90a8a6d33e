package byteutil

import okio.SegmentedByteString

/**
 * Binary-searches this array between [fromIndex] (inclusive) and [toIndex] (exclusive) for [value].
 * Returns its index, or `-(insertion point) - 1` when it is not present.
 */
fun IntArray.binarySearchInts(value: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1
    while (left <= right) {
        // Unsigned shift keeps the midpoint correct even if left + right overflows Int.
        val mid = (left + right) ushr 1
        val midValue = this[mid]
        if (midValue < value) left = mid + 1
        else if (midValue > value) right = mid - 1
        else return mid
    }
    // The negative result encodes the insertion point so it can never be mistaken for a match.
    return -left - 1
}

/**
 * Searches the offsets of this byte string for [fromIndex] + 1 within the segment count and
 * returns the match, or the insertion point when there is none.
 */
internal fun SegmentedByteString.segmentIndex(fromIndex: Int) = offsets().binarySearchInts(fromIndex + 1, 0, segments().size).run {
    // inv() turns -(insertion point) - 1 back into the insertion point, e.g. -3 becomes 2.
    if (this < 0) inv()
    else this
}
