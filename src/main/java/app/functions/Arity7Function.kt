/*
 * Marker type for seven-parameter functions; it declares no invoke and only extends Function<R>.
 */
package app.functions

interface Arity7Function<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
