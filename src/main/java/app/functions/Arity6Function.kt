/*
 * Marker type for six-parameter functions; it declares no invoke and only extends Function<R>.
 */
package app.functions

interface Arity6Function<P1, P2, P3, P4, P5, P6, R> : Function<R>
