/*
 * Blurs images that Glide loads. transform hands each bitmap and the requested output size to a
 * RenderScript blur, which scales the bitmap to that size, blurs it with the stored radius and
 * returns a new ARGB_8888 bitmap. updateDiskCacheKey adds the radius to the cache key, so results
 * with different radii are cached separately.
 */
package app.blur

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class BlurTransformation(
    private val context: Context,
    private  var radius: Int
) : BitmapTransformation() {

    companion object{
        /**
         * Builds a fresh RenderScript context and script on every call, then destroys both
         * allocations, the script and the context before returning the filled out bitmap.
         */
        private fun renderBlur(
            context: Context, bitmap : Bitmap, radius : Int,
            width: Int, height: Int): Bitmap{
            val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val renderScript = RenderScript.create(context)
            val theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            val input = Allocation.createFromBitmap(renderScript,
                Bitmap.createScaledBitmap(bitmap, width, height, true))
            val output = Allocation.createFromBitmap(renderScript, out)
            // The intrinsic accepts radii above 0 and up to 25, so radius must stay in that range.
            theIntrinsic.setRadius(radius.toFloat())
            theIntrinsic.setInput(input)
            theIntrinsic.forEach(output)
            output.copyTo(out)
            input.destroy()
            output.destroy()
            theIntrinsic.destroy()
            renderScript.destroy()
            return out
        }
    }

    override fun transform(
        pool: BitmapPool, toTransform: Bitmap,
        outWidth: Int, outHeight: Int): Bitmap {
        return renderBlur(context,toTransform,radius,outWidth,outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("blur transformation$radius".toByteArray(StandardCharsets.UTF_8))
    }
}
