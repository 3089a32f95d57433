/*
 * Wraps a BufferedReader as a lazy Sequence of lines: hasNext reads one line ahead and keeps it,
 * and next hands that line out, so calling hasNext repeatedly never skips a line.
 */
package app.io

import java.io.BufferedReader

internal class ReaderLineSequence(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator() = object : Iterator<String> {
        private var nextLine: String? = null
        private var done = false

        override fun next(): String {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val answer = nextLine
            nextLine = null
            return answer!!
        }

        override fun hasNext(): Boolean {
            if (nextLine == null && !done) {
                nextLine = reader.readLine()
                // Once readLine returns null, done stays set, so later hasNext calls do not read
                // from the reader again.
                if (nextLine == null) done = true
            }
            return nextLine != null
        }
    }
}
