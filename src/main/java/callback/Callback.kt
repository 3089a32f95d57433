package callback

/** Answer of a background read or write: the data, or why it failed. */
interface Callback<T> {
    fun onSuccess(data: T)
    fun onFailure(throwable: Throwable, reason: String?)
}
