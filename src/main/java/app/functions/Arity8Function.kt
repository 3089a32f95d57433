/*
 * Marker type for eight-parameter functions; it declares no invoke and only extends Function<R>.
 */
package app.functions

interface Arity8Function<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
