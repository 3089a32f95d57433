package utils

import android.content.Context
import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaException
import linc.com.amplituda.AmplitudaProgressListener
import linc.com.amplituda.AmplitudaResult

/**
 * Builds the sample that the Waves view draws: the amplitudes of an audio file from Amplituda,
 * resampled to the number of values asked for. Runs on the caller's thread.
 */
object AudioUtils {
    @Volatile
    private var amplituda: Amplituda? = null

    fun getSample(
        context: Context,
        path: String,
        samples: Int,
        progressListener: AmplitudaProgressListener,
        onSample: (IntArray, Long) -> Unit,
        onErrors: (List<Throwable>) -> Unit
    ) {
        process(context, samples, onSample, onErrors) { it.processAudio(path, progressListener) }
    }

    fun getSampleFromResource(
        context: Context,
        resourceId: Int,
        samples: Int,
        progressListener: AmplitudaProgressListener,
        onSample: (IntArray, Long) -> Unit,
        onErrors: (List<Throwable>) -> Unit
    ) {
        process(context, samples, onSample, onErrors) { it.processAudio(resourceId, progressListener) }
    }

    private fun process(
        context: Context,
        samples: Int,
        onSample: (IntArray, Long) -> Unit,
        onErrors: (List<Throwable>) -> Unit,
        run: (Amplituda) -> AmplitudaResult
    ) {
        val current = Amplituda(context)
        amplituda = current
        val result = try {
            run(current)
        } catch (e: AmplitudaException) {
            onErrors(listOf(e))
            return
        }
        onSample(resample(result.amplitudesAsList(), samples), result.audioDuration)
    }

    /**
     * Resamples [amplitudes] to exactly [count] values: each value is the mean of its share of the
     * amplitudes, or, when there are fewer amplitudes than values, the amplitude at its place.
     */
    private fun resample(amplitudes: List<Int>, count: Int): IntArray {
        if (count <= 0 || amplitudes.isEmpty()) {
            return amplitudes.toIntArray()
        }
        return IntArray(count) { i ->
            val from = (i.toLong() * amplitudes.size / count).toInt()
            val to = maxOf(from + 1, ((i + 1).toLong() * amplitudes.size / count).toInt())
            amplitudes.subList(from, to).average().toInt()
        }
    }

    /** Stops a decoding that is running. */
    fun dispose() {
        amplituda?.release()
    }
}
