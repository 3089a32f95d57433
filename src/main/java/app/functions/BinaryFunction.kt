/*
 * Two-argument function type whose operator invoke lets an instance f be called as f(a, b).
 */
package app.functions

interface BinaryFunction<P1, P2, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
