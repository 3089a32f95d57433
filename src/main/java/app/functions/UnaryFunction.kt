/*
 * One-argument function type whose operator invoke lets an instance f be called as f(a).
 */
package app.functions

interface UnaryFunction<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
