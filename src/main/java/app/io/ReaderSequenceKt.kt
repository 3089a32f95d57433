package app.io

import java.io.BufferedReader

/**
 * Returns a sequence of lines read from this buffered reader.
 *
 * The sequence is constrained to be iterated only once.
 */
fun BufferedReader.lineSequence(): Sequence<String> = ReaderLineSequence(this).constrainOnce()
