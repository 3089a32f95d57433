package com.velritro.waves.views

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import linc.com.amplituda.AmplitudaProgressListener
import linc.com.amplituda.ProgressOperation
import utils.AudioUtils
import utils.DisplayUtils
import app.playback.PlaybackErrorListener
import app.playback.PositionListener
import waveform.WaveAttrs
import java.io.File
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

class Waves @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())

    // maximum amplitude, this is used to make the renders the same size regardless of zoom level
    private var maxAmplitude: Float = 0.0f
    private var maxZoomLevel = 0
    private var minZoomLevel = 0
    enum class MODE {
        MODE_TRIM, MODE_CUT
    }
    var mode = MODE.MODE_TRIM
        set(newMode) {
            field = newMode
            invalidate()
        }

    // the levels of zoom, each one holds its own list so that it can be rendered faster
    private var levels: ArrayList<ArrayList<Float>> = ArrayList()

    private var barsPerScreen = 0
    private var scrollIndex = 0
    private var scrollPlayheadOffset = 0

    // bar "cached" rectangle to avoid redundant allocations
    private var barTop = 0f
    private var barHeight = 0f
    private var barX = 0f
    private var barRect: RectF = RectF()

    private var selectionColor = 0

    // thumb bitmaps
    private val startThumbBitmap by lazy {
        startThumbDrawable.toBitmap()
    }

    private val endThumbBitmap: Bitmap by lazy {
        endThumbDrawable.toBitmap()
    }

    // thumb size
    private var thumbWidth = 0f
    private var thumbHeight = 0f

    private var handleWidth = 0f
    private var touchDownX = 0f
    private var lastTouchX = 0f
    private var thumbOffset = 0f

    private var playheadWidth = 0f
    private var playheadX = 0f
    private var playheadColor = 0

    private var barColor = 0
    private var dimmedBarColor = 0
    private var barCornerRadius = 0f

    private var gravity = Gravity.CENTER
    private var minBarHeight = 0f
    private var barWidth = 0f

    private var startThumbRect: RectF = RectF()
    private var endThumbRect: RectF = RectF()
    private var startHandleRect: RectF = RectF()
    private var endHandleRect: RectF = RectF()

    private lateinit var startThumbDrawable: Drawable
    private lateinit var endThumbDrawable: Drawable

    // interaction states
    private var draggingStart = false
    private var draggingEnd = false
    private var released = false

    // indices describing the current selection and sample data
    private var durationMs = 0L

    private var initiated = false
    private var startIndex = 0
    private var endIndex = 0

    private var sample: IntArray? = null
    var duration: Long
        get() = durationMs
        set(value) {
            durationMs = value
        }

    // paints used for drawing bars, handles, and playhead
    private val barPaint = Paint().apply { isAntiAlias = true }
    private val selectionPaint = Paint().apply { isAntiAlias = true }
    private val playheadPaint = Paint().apply { isAntiAlias = true }

    // view dimensions
    private var viewWidth = 0
    private var viewHeight = 0

    val selectionEndTime: Long
        get() = sampleIndexToTime(endIndex)

    val selectionStartTime: Long
        get() = sampleIndexToTime(startIndex)
    private var zoomLevel = 0

    var seekbarListener: PositionListener? = null

    var waveListener: PlaybackErrorListener? = null

    private fun moveHandle(handle: RectF, distance: Float) {
        handle.left += distance
        handle.right += distance
        if (handle == startHandleRect) {
            // floor for the start and ceil for the end round any fractional bar move outward,
            // widening the selection.
            startIndex = floor(startIndex + distance / barWidth).toInt()
            startThumbRect.left = startHandleRect.left + thumbOffset
            startThumbRect.right = startThumbRect.left + thumbWidth
        } else if (handle == endHandleRect) {
            endIndex = ceil(endIndex + distance / barWidth).toInt()
            endThumbRect.left = endHandleRect.left + thumbOffset
            endThumbRect.right = endThumbRect.left + thumbWidth
        }
        invalidate()

       // The notification follows the dragging flag, so the start time is only reported while the
       // start handle is dragged.
       if (draggingStart){
           sampleIndexToTime(startIndex).let {
               seekbarListener?.onPositionChanged(it)
           }
       }
        else{
           sampleIndexToTime(endIndex).let {
               seekbarListener?.onOffsetChanged(it)
           }
       }
    }

    /**
     * this method checks whether user is scrolling horizontally or dragging the handles
     * selection handle has priority over the scrolling of the list so when the user touches
     * it, it will be dragged instead. it does nothing if the tap doesn't touch any handle
     */



    private fun beginDragEndFirst() {
        if (lastTouchX >= endThumbRect.left && lastTouchX <= endThumbRect.right) {
            draggingEnd = true
            seekbarListener?.onDurationChanged(sampleIndexToTime(endIndex))
        } else if (lastTouchX >= startThumbRect.left && lastTouchX <= startThumbRect.right) {
            draggingStart = true
            seekbarListener?.onStartDrag(sampleIndexToTime(startIndex))
        }
    }

    private fun beginDragStartFirst() {
        if (lastTouchX >= startThumbRect.left && lastTouchX <= startThumbRect.right) {
            draggingStart = true
            seekbarListener?.onStartDrag(sampleIndexToTime(startIndex))
        } else if (lastTouchX >= endThumbRect.left && lastTouchX <= endThumbRect.right) {
            draggingEnd = true
            seekbarListener?.onDurationChanged(sampleIndexToTime(endIndex))
        }
    }

    fun setSelectionEndTime(durationMs: Long) {
        endIndex = timeToSampleIndex(durationMs)
        layoutEndHandle()
        invalidate()
    }

    fun setSelectionStartTime(durationMs: Long) {
        startIndex = timeToSampleIndex(durationMs)
        layoutStartHandle()
        invalidate()
    }

    fun setPlayheadTime(durationMs: Long) {
        playheadX = timeToPixel(durationMs)
        invalidate()
    }

    fun scrollToTime(durationMs: Long) {
        // Scrolls so the target bar lands half a screen from the left edge; scrollSamples converts
        // the pixels back to whole bars and clamps them.
        val scrollBy = (timeToSampleIndex(durationMs) - barsPerScreen / 2 - scrollIndex) * barWidth
        scrollSamplesAndRedraw(scrollBy)
        val targetX = timeToPixel(durationMs)
        // The playhead keeps its current x only when it is within 2dp of both the target and the
        // view's centre.
        if (abs(targetX - playheadX) > DisplayUtils.dpToPx(context, 2) ||
            abs(width / 2 - playheadX) > DisplayUtils.dpToPx(context, 2))
        {
            playheadX = targetX
        }
        invalidate()
    }

    private fun scrollBy(distance: Float) {
        scrollSamples(distance)
        playheadX -= distance
        invalidate()
    }

    /**
     * infers whether the draggable is still inside the screen. it prevents dragging when it
     * reaches the maximum duration or selection duration
     * @param distance the distance which the handle wants to scroll
     *
     * @return true if it the handle can be dragged by <code>distance</code>, false otherwise
     */
    private fun canDragBy(distance: Float): Boolean {
        if (draggingStart) {
            if (startHandleRect.left + distance < paddingStart) {
                return false
            }
            // The start handle must stay at least one bar left of the end handle's right edge.
            if (startHandleRect.left + distance + barWidth > endHandleRect.right) {
                return false
            }

            val currentSelection =
                (endHandleRect.right - (startHandleRect.left + distance)) / barWidth * durationPerBar

            if (mode == MODE.MODE_TRIM) {
                // In trim mode the kept selection must span at least 500ms; in cut mode the part
                // outside the selection must.
                if (currentSelection < 500) { return false }
            }else{
                if (durationMs-currentSelection < 500) { return false }
            }


        } else if (draggingEnd) {

            if (endHandleRect.right + distance > viewWidth - paddingEnd) {
                return false
            }
            if (endHandleRect.right + distance - barWidth < startHandleRect.left) {
                return false
            }
            val currentSelection =
                (endHandleRect.right + distance - startHandleRect.left) / barWidth * durationPerBar
            if (mode == MODE.MODE_TRIM) {
                if (currentSelection < 500) { return false }
            }else {
                if (durationMs-currentSelection < 500) { return false }
            }
        } else {
            // Neither handle is being dragged, so there is nothing to move.
            return false
        }
        return true
    }

    private val durationPerBar: Float
        get() = durationMs.toFloat() / levels[zoomLevel].size

    private val sampleSize get() = sample?.size ?: 0

    /**
     * @return true if the sample holds enough values for the zoom [level], false otherwise
     */
    private fun hasSamplesForZoom(level: Int): Boolean {
        // Each bar at the level needs at least one raw value to average.
        return sampleSize >= samplesPerBar(level)
    }

    private fun timeToSampleIndex(durationMs: Long): Int {
        // 2500ms of 10000ms over 200 bars gives index 50; the result is clamped to a valid bar
        // index.
        return (durationMs.toFloat() / this@Waves.durationMs * levels[zoomLevel].size).toInt()
            .coerceAtMost(levels[zoomLevel].size - 1).coerceAtLeast(0)
    }

    private fun timeToPixel(durationMs: Long): Float {
        if (levels.isEmpty()) {
            return 0f
        }
        // Time as a fraction of the whole level's width, minus the bars scrolled off: bar width
        // 3px, 200 bars, 10000ms, time 5000ms gives 300px - scrollIndex * 3px.
        return barWidth * levels[zoomLevel].size / this@Waves.durationMs * durationMs - scrollIndex * barWidth
    }

    /**
     * tells how many bars the [zoom] level holds; it doubles with each zoom level
     *
     * @param zoom the zoom level
     * @return the number of bars at the [zoom] level
     */
    private fun samplesPerBar(zoom: Int): Int {
        return barsPerScreen * (1 shl (zoom - 1))
    }

    private fun sampleIndexToTime(position: Int): Long {
        return (durationPerBar * position).toLong()
    }

    /**
     * estimates the new scroll position so that the view stays on the same place in time
     * when the zoom level changes; the levels relate by a power of two
     */
    private fun adjustScrollForZoom(oldZoomLevel: Int, newZoomLevel: Int) {
        val returnToZoomIn = oldZoomLevel != 0 && newZoomLevel < oldZoomLevel
        val zoomInPlayScroll = oldZoomLevel != 0 && newZoomLevel > oldZoomLevel
        if (returnToZoomIn) {
            // Keeps the centre bar in place: the centre is scrollIndex + barsPerScreen / 2 and
            // halves on zoom out. With barsPerScreen 100, scrollIndex 130 becomes (130 - 50) / 2 =
            // 40.
            scrollIndex = (scrollIndex - barsPerScreen / 2) / 2
        } else if (zoomInPlayScroll) {
            // The inverse of zooming out: centre bar 90 doubles to 180, so scrollIndex 40 becomes
            // 40 * 2 + 50 = 130.
            scrollIndex = scrollIndex * 2 + barsPerScreen / 2
        } else {
            return
        }
        // Clamped so a full screen of bars always remains to the right of scrollIndex.
        scrollIndex = scrollIndex.coerceAtMost(levels[newZoomLevel].size - barsPerScreen)
            .coerceAtLeast(0)
    }

    /**
     * We select the full range at first.
     */
    private fun initSelection() {
        if (levels.size <= minZoomLevel) {
            return
        }
        startIndex = 0
        // The selection starts out covering every bar of the minimum zoom level.
        endIndex = levels[minZoomLevel].size - 1
        scrollIndex = 0
        // apply the zoom on the main thread
        handler.post {
            applyDefaultZoom()
            initiated = true
            waveListener?.onComplete()
        }
    }

    /**
     * stores the sample and builds the zoom levels from it
     */
     private fun setSample(sm: IntArray?) {
        sample = sm
        if (sm != null) {
            buildZoomLevels()
            initSelection()
        }
    }

    private fun setWaveWidth(width: Float) {
        barWidth = width
        barsPerScreen = (availableWidth / barWidth).toInt()
        invalidate()
    }

    private fun layoutStartHandle() {
        // The left edge sits at the left side of bar startIndex, counted from the first visible
        // bar.
        startHandleRect.left = paddingStart + (startIndex - scrollIndex) * barWidth
        startHandleRect.right = paddingStart + (startIndex - scrollIndex) * barWidth + handleWidth
        startThumbRect.left = startHandleRect.left + thumbOffset
        startThumbRect.right = startThumbRect.left + thumbWidth
    }

    private fun layoutEndHandle() {
        endHandleRect.left =
            viewWidth - paddingEnd - handleWidth + (endIndex - scrollIndex - barsPerScreen + 1) * barWidth
        endHandleRect.right =
            viewWidth - paddingEnd + (endIndex - scrollIndex - barsPerScreen + 1) * barWidth
        endThumbRect.left = endHandleRect.left + thumbOffset
        endThumbRect.right = endThumbRect.left + thumbWidth
    }

    private fun layoutThumbs() {
        startThumbRect.left = startHandleRect.left + thumbOffset
        startThumbRect.right = startThumbRect.left + thumbWidth
        endThumbRect.left = endHandleRect.left + thumbOffset
        endThumbRect.right = endThumbRect.left + thumbWidth
    }

    private fun layoutSelectionHandles() {
        startHandleRect.left = paddingStart + (startIndex - scrollIndex) * barWidth
        startHandleRect.right = paddingStart + (startIndex - scrollIndex) * barWidth + handleWidth
        endHandleRect.left = viewWidth - paddingEnd - handleWidth + (endIndex - scrollIndex - barsPerScreen + 1) * barWidth
        endHandleRect.right = viewWidth - paddingEnd + (endIndex - scrollIndex - barsPerScreen + 1) * barWidth
    }

    private fun updateMaxAmplitude() {
        // The tallest bar of the current level fills the available height; an empty level falls
        // back to 1.
        maxAmplitude = levels[zoomLevel].maxOrNull() ?: 1.0f
    }

    /**
     * scrolls the list and moves the selection handles along with it
     *
     * @param distance distance in pixels the list must advance to the left
     */
    private fun scrollSamples(distance: Float) {
        // no scrolling while not zoomed in
        if (zoomLevel <= minZoomLevel) {
            return
        }
        // Truncates toward zero, so only whole bars are scrolled.
        scrollPlayheadOffset = (distance / barWidth).toInt()
        scrollIndex += scrollPlayheadOffset
        scrollIndex =
            scrollIndex.coerceAtMost(levels[zoomLevel].size - barsPerScreen).coerceAtLeast(0)
        layoutStartHandle()
        layoutEndHandle()
    }

    /**
     * move the wave towards one side by [distance] and redraw the view
     *
     * @param distance the distance in pixels that must be scrolled horizontally
     */
    private fun scrollSamplesAndRedraw(distance: Float) {
        scrollSamples(distance)
        invalidate()
    }

    /**
     * sets the zoom [level] where bars per screen keep the same although being represented by
     * different number of samples as we zoom in;
     *
     * @param level the zoom level to be displayed
     */
    private fun setZoomLevel(level: Int) {
        adjustScrollForZoom(zoomLevel, level)
        zoomLevel = level
        layoutSelectionHandles()
        layoutThumbs()
        updateMaxAmplitude()
        invalidate()
    }

    /**
     * applies the minimum zoom level once the sample has been processed
     */
    private fun applyDefaultZoom() {
        setZoomLevel(minZoomLevel)
    }

    /**
     * true when called on the main thread
     */
    private val isMainThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    private val availableHeight get() = viewHeight - paddingTop - paddingBottom
    private val availableWidth get() = viewWidth - paddingLeft - paddingRight

    private fun computeAverages(level: Int, index: Int, from: Int, to: Int) {
        if (level > maxZoomLevel) {
            return
        }
        // empty range check
        if (to < from) {
            return
        }
        // check for range of the samples array
        if (from < 0 || to >= sampleSize) {
            return
        }
        var sum = 0f
        for (i in from..to) {
            sum += sample!![i].toFloat()
        }
        // The bar value is the plain mean of raw values from..to, both ends included.
        levels[level][index] = sum / (to - from + 1)
        computeAverages(level + 1, 2 * index, from, (to + from) / 2)
        // Each bar splits into two children one level deeper: bar i over raw values 0..7 gives bar
        // 2i over 0..3 and bar 2i+1 over 4..7, so each level holds twice the bars of the one
        // above.
        computeAverages(level + 1, 2 * index + 1, (to + from) / 2 + 1, to)
    }

    /**
     * builds a list of averaged sample values for each zoom level so that onDraw only reads them
     */
    private  fun buildZoomLevels() {
        levels = ArrayList()
        for (level in 0..maxZoomLevel) {
            levels.add(ArrayList())
            // fill each zoom level list with zeroes in order to allow indexing
            for (i in 0 until samplesPerBar(level)) {
                levels[level].add(0f)
            }
        }
        // calculate the base level of zoom, the one with the least number of samples as shown on screen
        val amountOfBars = samplesPerBar(minZoomLevel)
        // Integer division drops leftover raw values: 1050 values over 100 bars gives 10 per bar,
        // and the last 50 are never averaged. With fewer values than bars this is 0, every range
        // is empty and all bars stay zero.
        val samplesPerBar = sampleSize / samplesPerBar(minZoomLevel)
        for (i in 0 until amountOfBars) {
            val averageFrom = i * samplesPerBar
            computeAverages(minZoomLevel, i, averageFrom, averageFrom + samplesPerBar - 1)
        }
    }



    /**
     * zooms in by one level, bound by the maximum level
     */
    fun zoomIn(): Boolean {
        if (zoomLevel < maxZoomLevel) {
            if (hasSamplesForZoom(zoomLevel+1)) {
                // A far negative x puts the playhead outside the clip rectangle, hiding it until
                // setPlayheadTime or scrollToTime places it again.
                playheadX = -(barWidth * levels[zoomLevel+1].size)
                // Each bar becomes two bars one level deeper, so the selection takes both children
                // of its end bar: 3..5 becomes 6..11, and zooming out maps 6..11 back to 3..5.
                startIndex *= 2
                endIndex *= 2
                endIndex += 1
                setZoomLevel(zoomLevel + 1)
                return true
            }
        }
        return false
    }

    /**
     * zooms out by one level, bound by the minimum level
     */
    fun zoomOut(): Boolean {
        if (zoomLevel > minZoomLevel) {
            playheadX = -(barWidth * levels[zoomLevel-1].size)
            startIndex /= 2
            endIndex /= 2
            setZoomLevel(zoomLevel - 1)
            return true
        }
        return false
    }


    fun release() {
        // Pending sample and progress callbacks check this flag and drop their results.
        released = true
        AudioUtils.dispose()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (levels.size <= zoomLevel) {
            return
        }
        val list = levels[zoomLevel]
        if (list.isEmpty()) {
            return
        }
        canvas.clipRect(paddingLeft, paddingTop, viewWidth - paddingRight, viewHeight - paddingBottom)
        barX = paddingLeft.toFloat()
        for (i in scrollIndex until barsPerScreen + scrollIndex) {
            // Slots past the end of the level are drawn at the minimum bar height.
            barHeight = if (i in list.indices) {
                availableHeight * (list[i] / maxAmplitude)
            } else {
                0f
            }
            if (barHeight < minBarHeight) {
                barHeight = minBarHeight
            }
            barTop = when (gravity) {
                Gravity.TOP -> paddingTop.toFloat()
                Gravity.CENTER -> paddingTop + availableHeight / 2f - barHeight / 2f
                Gravity.BOTTOM -> viewHeight - paddingBottom - barHeight
            }
            barRect[barX, barTop, barX + barWidth] = barTop + barHeight
            val within = i in startIndex..endIndex
           // Trim mode dims the bars inside the selection, cut mode dims the bars outside it.
           val color = if (if (within) mode == MODE.MODE_TRIM else mode != MODE.MODE_TRIM) dimmedBarColor else barColor
            barPaint.color = color
            canvas.drawRoundRect(barRect, barCornerRadius, barCornerRadius, barPaint)
            barX = barRect.right
        }
        playheadPaint.color = playheadColor
        playheadPaint.strokeWidth = playheadWidth
        canvas.drawLine(
            playheadX,
            paddingTop.toFloat(),
            playheadX,
            paddingTop + availableHeight.toFloat(),
            playheadPaint
        )
        selectionPaint.color = selectionColor
        canvas.drawRect(startHandleRect, selectionPaint)
        canvas.drawRect(endHandleRect, selectionPaint)
        // In cut mode the thumb bitmaps swap sides, so the end thumb image is drawn at the start
        // handle and vice versa.
        val tintBitmapOne = if (mode == MODE.MODE_TRIM) {
            bmStartThumb
        } else bmEndThumb
        val tintBitmapTwo = if (mode != MODE.MODE_TRIM) {
            bmStartThumb
        } else bmEndThumb
        canvas.drawBitmap(tintBitmapOne, null, startThumbRect, selectionPaint)
        canvas.drawBitmap(tintBitmapTwo, null, endThumbRect, selectionPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // Recomputed here because viewWidth is still 0 when setWaveWidth runs during init.
        barsPerScreen = (availableWidth / barWidth).toInt()
        // The start thumb sits at the top and the end thumb at the bottom; both handle rectangles
        // start zero width until a sample is laid out.
        startThumbRect[paddingStart.toFloat(), paddingTop.toFloat(), paddingStart + handleWidth] =
            paddingTop + thumbHeight
        endThumbRect[viewWidth - paddingEnd - handleWidth, viewHeight - paddingBottom - thumbHeight, viewWidth - paddingEnd.toFloat()] =
            viewHeight - paddingBottom.toFloat()
        startHandleRect[paddingStart.toFloat(), paddingTop.toFloat(), paddingStart.toFloat()] =
            viewHeight - paddingBottom.toFloat()
        endHandleRect[viewWidth - paddingEnd.toFloat(), paddingTop.toFloat(), viewWidth - paddingEnd.toFloat()] =
            viewHeight - paddingBottom.toFloat()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are refused until the posted default zoom has run and set initiated.
        if (!isEnabled || !initiated) {
            return false
        }
        // Keeps a scrolling parent from taking over handle drags and wave scrolls.
        parent.requestDisallowInterceptTouchEvent(true)
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                lastTouchX = event.x
                val yCenter = paddingTop + availableHeight / 2f
                // When the thumbs overlap, a touch in the upper half prefers the start thumb,
                // which sits at the top, and the lower half prefers the end thumb at the bottom.
                if (event.y <= yCenter) {
                    beginDragStartFirst()
                } else {
                    beginDragEndFirst()
                }
            }
            // Moves smaller than one bar are ignored, and delta counts whole bars only.
            MotionEvent.ACTION_MOVE -> if (abs(lastTouchX - event.x) >= barWidth) {
                val delta = ((event.x - lastTouchX) / barWidth).toInt()
                if (draggingStart) {
                    val distance = delta
                        .coerceAtMost(endIndex - startIndex)
                        .toFloat()
                    if (canDragBy(distance * barWidth)) {
                        moveHandle(startHandleRect, distance * barWidth)
                    }
                } else if (draggingEnd) {
                    val distance = delta
                        .coerceAtLeast(startIndex - endIndex)
                        .toFloat()
                    if (canDragBy(distance * barWidth)) {
                        moveHandle(endHandleRect, distance * barWidth)
                    }
                } else {
                    var scaledDistance = if (event.x >= lastTouchX) {
                        // A finger moving right scrolls back toward the start, capped at
                        // scrollIndex so the index never goes below 0; moving left is capped by
                        // the bars remaining past the last screen.
                        delta.coerceAtMost(scrollIndex)
                    } else {
                        delta.coerceAtLeast((levels[zoomLevel].size - barsPerScreen - scrollIndex) * -1)
                    }
                    scrollBy(scaledDistance * -1f * barWidth)
                }
                lastTouchX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap counts only when the release x matches the press x exactly.
                if (touchDownX == event.x) {
                    //Touched and released
                    val clickedIndex = scrollIndex + ((touchDownX - paddingLeft) / barWidth).toInt()
                    seekbarListener?.onBufferAt(sampleIndexToTime(clickedIndex))
                }
                if (draggingStart) {
                    seekbarListener?.onCacheAt(sampleIndexToTime(startIndex))
                    draggingStart = false
                }
                if (draggingEnd) {
                    seekbarListener?.onKeyFrameAt(sampleIndexToTime(endIndex))
                    draggingEnd = false
                }

            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }



    fun setInitiated(initiated: Boolean) {
        this.initiated = initiated
    }

    fun isInitiated(): Boolean {
        return initiated
    }

    /**
     * computes the sample from an audio resource; must not be called from the main thread
     * @param resourceId music resource to be evaluated into the wave
     */
    fun setSampleFrom(resourceId: Int) {
        // Sample building is blocking work, so main-thread calls are rejected and reported through
        // onError instead.
        if (isMainThread) {
            handler.post {
                waveListener?.onError(IllegalStateException("Trying to set wave sample from main thread."))
            }
            return
        }
        released = false
        // Requests enough raw values for the deepest zoom: 300px over 3px bars is 100 bars, doubled
        // for each level past the first, so level 6 gives 3200.
        val samplesFromWidth = samplesPerBar(maxZoomLevel)
        AudioUtils.getSampleFromResource(
            context,
            resourceId,
            samplesFromWidth,
            progressListener, { sample, dur ->
                // handle the case which this view is disposed, there is nowhere to send the sample to
                if (released || Thread.interrupted() || (context as Activity).isFinishing || (context as Activity).isDestroyed) {
                    return@getSampleFromResource
                }
                // Levels and selection are rebuilt on the main thread, where onDraw reads them.
                handler.post {
                    duration = dur
                    setSample(sample)
                }
            }, { e ->
                handler.post {
                    waveListener?.onErrors(e)
                }
            })
    }

    /**
     * similar to setSampleFrom(String audio) but it takes a File
     * @param audio the file to be taken as sample
     */
    fun setSampleFrom(audio: File) {
        if (isMainThread) {
            handler.post {
                waveListener?.onError(IllegalStateException("Trying to set wave sample from main thread."))
            }
            return
        }
        setSampleFrom(audio.path)
    }

    /**
     * computes the sample from an audio file path; must not be called from the main thread.
     * the number of values is derived from how many bars fit into the view's width without
     * its left and right padding
     * @param audio the audio file to evaluate the amplitude from
     */
    fun setSampleFrom(audio: String) {
        if (isMainThread) {
            handler.post {
                waveListener?.onError(IllegalStateException("Trying to set wave sample from main thread."))
            }
            return
        }
        released = false
        val samplesFromWidth = samplesPerBar(maxZoomLevel)
        AudioUtils.getSample(
            context,
            audio,
            samplesFromWidth,
            progressListener, { sample, dur ->
                // handle the case which this view is disposed, there is nowhere to send the sample to
                if (released || Thread.interrupted() || (context as Activity).isFinishing || (context as Activity).isDestroyed) {
                    return@getSample
                }
                // Levels and selection are rebuilt on the main thread, where onDraw reads them.
                handler.post {
                    duration = dur
                    setSample(sample)
                }
            }, { e ->

                handler.post {
                    waveListener?.onErrors(e)
                }
            })
    }

    /**
     * sets already computed sample data; must not be called from the main thread
     * @param sampleValue the value to be set as the new sample data
     */
    fun setSampleFrom(sampleValue: IntArray) {
        if (isMainThread) {
            handler.post {
                waveListener?.onError(IllegalStateException("Trying to set wave sample from main thread."))
            }
            return
        }
        handler.post { setSample(sampleValue) }
    }

    private val progressListener =  object : AmplitudaProgressListener {
        override fun onProgress(op: ProgressOperation, progress: Int) {
            if (released || (context as Activity).isFinishing || (context as Activity).isDestroyed || Thread.interrupted()) {
                return
            }
            handler.post {
                waveListener?.onProgress(progress)
            }
        }
    }

    private val bmStartThumb get() = startThumbBitmap

    private val bmEndThumb get() = endThumbBitmap


    init {
        // sets defaults
        maxAmplitude = DisplayUtils.dpToPx(context, 2)
        maxZoomLevel = 6
        minZoomLevel = 1
        mode = MODE.MODE_TRIM
        levels = ArrayList()
        // view attributes
        selectionColor = Color.BLUE
        thumbWidth = DisplayUtils.dpToPx(context, 32)
        thumbHeight = DisplayUtils.dpToPx(context, 32)
        handleWidth = DisplayUtils.dpToPx(context, 4)
        playheadWidth = DisplayUtils.dpToPx(context, 2)
        playheadColor = Color.YELLOW
        barColor = Color.GRAY
        dimmedBarColor = Color.RED
        barCornerRadius = DisplayUtils.dpToPx(context, 2)
        gravity = Gravity.CENTER
        minBarHeight = DisplayUtils.dpToPx(context, 1)
        barWidth = DisplayUtils.dpToPx(context, 1)
        // read the XML attributes
        val styledAttributes = context.obtainStyledAttributes(attrs, WaveAttrs.styleable)
        // The attribute must be a decimal Gravity ordinal, 0 TOP, 1 CENTER or 2 BOTTOM; anything
        // else throws.
        val gravityOrdinal = styledAttributes.getString(WaveAttrs.gravity)?.toInt() ?: gravity.ordinal
        gravity = Gravity.values()[gravityOrdinal]
        minZoomLevel = styledAttributes.getInteger(WaveAttrs.minZoomLevel, minZoomLevel)
        maxZoomLevel = styledAttributes.getInteger(WaveAttrs.maxZoomLevel, maxZoomLevel)
        setWaveWidth(styledAttributes.getDimension(WaveAttrs.waveWidth, barWidth))
        minBarHeight = styledAttributes.getDimension(WaveAttrs.minBarHeight, minBarHeight)
        barCornerRadius = styledAttributes.getDimension(WaveAttrs.cornerRadius, barCornerRadius)
        barColor = styledAttributes.getColor(WaveAttrs.barColor, barColor)
        dimmedBarColor = styledAttributes.getColor(WaveAttrs.dimmedBarColor, dimmedBarColor)
        handleWidth = styledAttributes.getDimension(WaveAttrs.handleWidth, handleWidth)
        selectionColor = styledAttributes.getColor(WaveAttrs.selectionColor, selectionColor)
        thumbWidth = styledAttributes.getDimension(WaveAttrs.thumbWidth, thumbWidth)
        thumbHeight = styledAttributes.getDimension(WaveAttrs.thumbHeight, thumbHeight)
        val lhThumb = styledAttributes.getDrawable(WaveAttrs.startThumb)
        val rhThumb = styledAttributes.getDrawable(WaveAttrs.endThumb)
        // The thumb drawables are lateinit, so without startThumb and endThumb attributes the
        // first onDraw throws when it builds the bitmaps.
        if (lhThumb != null) {
            startThumbDrawable = lhThumb
        }
        if (rhThumb != null) {
            endThumbDrawable = rhThumb
        }
        styledAttributes.recycle()
        // Centres the thumb on its handle: a 4px handle and 32px thumb give an offset of -14px.
        thumbOffset = handleWidth / 2 - thumbWidth / 2
    }

    enum class Gravity {
        TOP, CENTER, BOTTOM
    }
}
