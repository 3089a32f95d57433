package result

/** State or outcome of a load: idle, loading, the data, or a failure. */
sealed class Result<out T> {
    class Idle<out T>(val label: String) : Result<T>()
    class Loading<out T>(val loading: Boolean) : Result<T>()
    class Success<out T>(val data: T, val label: String? = null) : Result<T>() {
        val value: T get() = data
        val message: String? get() = label
    }
    open class Failure<out T>(val error: Exception?, val message: String? = null) : Result<T>()
    class Error<out T>(error: Exception?) : Failure<T>(error, error?.message)
}
