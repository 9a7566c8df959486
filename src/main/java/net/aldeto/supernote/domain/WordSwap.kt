package net.aldeto.supernote.domain

/**
 * Swaps [position] (1-indexed) to index 0, or returns [words] unchanged when no swap applies.
 */
fun swapToPosition(words: List<String>, position: Int?): List<String> {
    // A null or out-of-range position returns the same list, not a copy.
    if (position == null || position < 1 || position > words.size) return words
    if (position == 1) return words
    // Only the copy is modified.
    return words.toMutableList().also {
        val tmp = it[0]
        it[0] = it[position - 1]
        it[position - 1] = tmp
    }
}
