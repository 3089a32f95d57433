/*
 * Writable extras. Construction copies the given extras' entries into this instance's own store,
 * so later changes on either side stay separate.
 */
package app.viewmodel

class MutableViewModelExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras) : ViewModelExtras() {
    init {
        getValues().putAll(initialExtras.getValues())
    }
    override fun <T> getValue(key: Key<T>): T? {
        return getValues()[key] as? T
    }

    fun <T> putValue(key: Key<T>, t: T) {
        getValues()[key] = t
    }
}
