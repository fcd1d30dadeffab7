/*
 * Compares two equally sized models byte for byte, exempting only the float tensor payloads found
 * by parsing the reference as nested protobuf: field 7, then field 5 inside it, then fields 2 and
 * 9 inside each of those. The same offsets then index the candidate. Malformed lengths or varints
 * raise IllegalArgumentException in fields or Cursor, and isCompatible turns that into false.
 */
package org.peldetor.transcriber

/** Checks a candidate GTCRN model against a reference model without running it. */
object GtcrnWeightImport {
    /** Largest model size accepted, in bytes. */
    const val MAX_BYTES = 1024 * 1024

    /**
     * Returns true only when every byte outside the float tensor payloads of the graph initializers is
     * identical, and no float in those payloads of the candidate is NaN or infinite.
     * The model is walked as bounded Protocol Buffers; malformed input is rejected.
     */
    fun isCompatible(reference: ByteArray, candidate: ByteArray): Boolean {
        if (reference.size != candidate.size || reference.size > MAX_BYTES) return false
        return try {
            // Ranges are added in ascending, non-overlapping order because each walk only moves
            // forward; the comparison loop below depends on that.
            val payloads = mutableListOf<IntRange>()
            fields(reference, 0, reference.size) { graph, graphWireType, graphStart, graphEnd ->
                if (graph != 7 || graphWireType != 2) return@fields
                fields(reference, graphStart, graphEnd) { initializer, initializerWireType, initializerStart, initializerEnd ->
                    if (initializer != 5 || initializerWireType != 2) return@fields
                    var dataType = 0
                    var rawData: IntRange? = null
                    fields(reference, initializerStart, initializerEnd) { tensorField, tensorWireType, tensorStart, tensorEnd ->
                        if (tensorField == 2 && tensorWireType == 0 && tensorEnd == tensorStart + 1) dataType = reference[tensorStart].toInt()
                        if (tensorField == 9 && tensorWireType == 2) rawData = tensorStart until tensorEnd
                    }
                    // Type 1 payloads that are empty or not a multiple of 4 bytes are not
                    // exempted, so they must match exactly.
                    if (dataType == 1) rawData?.let {
                        if (!it.isEmpty() && it.count() % 4 == 0) payloads += it
                    }
                }
            }
            if (payloads.isEmpty()) return false
            var checked = 0
            for (payload in payloads) {
                // Bytes between the previous payload and this one must be identical.
                for (offset in checked until payload.first) if (reference[offset] != candidate[offset]) return false
                // An all-ones exponent marks a NaN or infinite little-endian float.
                for (floatStart in payload.step(4)) {
                    // Example: a float whose last two bytes are 0x80, 0x7f gives (0x7f shl 1) or 1
                    // = 0xff and is rejected; 1.0f, ending 0x80, 0x3f, gives 0x7f.
                    if ((((candidate[floatStart + 3].toInt() and 0x7f) shl 1) or ((candidate[floatStart + 2].toInt() ushr 7) and 1)) == 0xff) return false
                }
                checked = payload.last + 1
            }
            (checked until reference.size).all { offset -> reference[offset] == candidate[offset] }
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    /** Walks the protobuf fields in [from, until), passing field number, wire type and payload bounds. */
    private fun fields(bytes: ByteArray, from: Int, until: Int, consume: (field: Int, wireType: Int, payloadStart: Int, payloadEnd: Int) -> Unit) {
        val cursor = Cursor(bytes, from, until)
        while (cursor.position < until) {
            val key = cursor.varint()
            // A key of 8 or more means a field number of 1 or more, and the upper bound keeps the
            // field number within Int.
            require(key in 8L..Int.MAX_VALUE)
            val wireType = (key and 7L).toInt()
            val length = when (wireType) {
                0 -> 0L
                1 -> 8L
                2 -> cursor.varint()
                5 -> 4L
                else -> throw IllegalArgumentException("Unsupported protobuf field")
            }
            val payloadStart = cursor.position
            if (wireType == 0) cursor.varint()
            else {
                // A length past the enclosing range, such as 10 with 4 bytes left, is rejected
                // before the cursor moves.
                require(length in 0..(until - payloadStart).toLong())
                cursor.position += length.toInt()
            }
            consume((key ushr 3).toInt(), wireType, payloadStart, cursor.position)
        }
    }

    private class Cursor(val bytes: ByteArray, var position: Int, val end: Int) {
        /** Reads a base-128 varint, bounded by [end]. */
        fun varint(): Long {
            var result = 0L
            for (bit in 0..63 step 7) {
                require(position < end)
                val byte = bytes[position++].toInt() and 0xff
                // The tenth byte may only be 0 or 1, so the value fits in 64 bits.
                if (bit >= 63) require(byte <= 1)
                result = result or ((byte and 0x7f).toLong() shl bit)
                if (byte < 0x80) return result
            }
            throw IllegalArgumentException("Invalid protobuf varint")
        }
    }
}
