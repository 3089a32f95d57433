/*
 * Marker type for five-parameter functions; it declares no invoke and only extends Function<R>.
 */
package app.functions

interface Arity5Function<P1, P2, P3, P4, P5, R> : Function<R>
