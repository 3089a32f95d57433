/*
 * Callbacks for a playback timeline: duration, drag start, buffer, cache and key-frame points,
 * offset and current position, all given as Long.
 */
package app.playback

interface PositionListener {
    fun onDurationChanged(duration: Long)
    fun onStartDrag(position: Long)
    fun onBufferAt(position: Long)
    fun onCacheAt(position: Long)
    fun onKeyFrameAt(position: Long)
    fun onOffsetChanged(offset: Long)
    fun onPositionChanged(position: Long)
}
