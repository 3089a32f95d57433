/*
 * Checked exception that can only wrap an IllegalAccessException as its cause.
 */
package app.reflect

class ReflectionException(cause: IllegalAccessException) : Exception(cause)
