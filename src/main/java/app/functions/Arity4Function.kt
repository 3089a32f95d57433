/*
 * Marker type for four-parameter functions; it declares no invoke and only extends Function<R>.
 */
package app.functions

interface Arity4Function<P1, P2, P3, P4, R> : Function<R>
