/*
 * Callbacks for playback completion, progress, and errors reported singly or as a batch.
 */
package app.playback

interface PlaybackErrorListener {
    fun onComplete()
    fun onErrors(errors: List<Throwable>)
    fun onProgress(progress: Int)
    fun onError(error: Throwable)
}
