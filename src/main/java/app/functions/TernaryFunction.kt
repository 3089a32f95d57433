/*
 * Three-argument function type whose operator invoke lets an instance f be called as f(a, b, c).
 */
package app.functions

interface TernaryFunction<P1, P2, P3, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
