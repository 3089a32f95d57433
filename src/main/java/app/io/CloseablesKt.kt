package app.io

import java.io.Closeable

/**
 * Closes this [Closeable] if it is not null. When [cause] is given, an exception thrown
 * while closing is added to it as a suppressed exception instead of being thrown.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    // Without a cause, an exception from close propagates to the caller.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
