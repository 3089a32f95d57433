/*
 * Typed key-value extras for view model initializers. Each instance owns one mutable map, which
 * getValues returns directly.
 */
package app.viewmodel

abstract class ViewModelExtras {

    interface Key<T>

    object EmptyExtras : ViewModelExtras() {

        override fun <T> getValue(key: Key<T>): T? {
            return null
        }
    }

    abstract fun <T> getValue(key: Key<T>): T?
    private val store = mutableMapOf<Key<*>, Any?>()

    fun getValues(): MutableMap<Key<*>, Any?> {
        return store
    }
}
