/*
 * Zero-argument function type; calling an instance s as s() produces an R.
 */
package app.functions

interface Supplier<R> : Function<R> {
    operator fun invoke(): R
}
