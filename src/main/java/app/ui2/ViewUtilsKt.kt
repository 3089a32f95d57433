/*
 * Standalone extension helpers for Android views and display text: visibility toggles, Glide image
 * loading into an ImageView, and readable byte-size and millisecond-duration strings. setVisible
 * routes through show and hide, so both paths set VISIBLE or GONE and never INVISIBLE.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.text.DecimalFormat

fun Boolean.toVisibility() = if (this) View.VISIBLE else View.GONE
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) =
    if (visible) show() else hide()

fun ImageView.loadImage(url: String, placeHolder: Int) {
    Glide.with(this).load(url)
        .placeholder(placeHolder)
        .fitCenter()
        .into(this)
}

fun Long?.formatSize():String{
    if(this==null)
        return "--"
    val df = DecimalFormat("0.00")
    if (this == 0L){
        return ""
    } else if (this < 1024 * 1024.toFloat()) {
        return df.format(this / 1024F) + " KB"
    } else if (this < 1024 * 1024 * 1024.toFloat()) {
        return df.format(this / (1024 * 1024F)) + " MB"
    }else if (this < 1024 * 1024 * 1024 * 1024.toFloat()) {
        return df.format(this / (1024 * 1024 * 1024F)) + " GB"
    }
    return "--"
}

fun Long?.formatDuration():String{
    if(this==null)
        return "--"
    if(this<0){
        return  "00:00:00"
    }

    // Hours wrap at 24, so 90061000 ms gives "1:01:01"; only minutes and seconds are zero-padded.
    val hour = this / 3600000 % 24
    val min = this / 60000 % 60
    val sec = this / 1000 % 60

    return String.format("%d:%02d:%02d",hour,min,sec)

}
