/*
 * Builds a cross-promotion banner for one product and logs what the user does with it. A caller
 * inflates the layout with inflateLayout, which records the layout id used in analytics, then
 * calls bind. bind looks up the child views, fills in the text, and loads the icon and
 * aspect-ratio banners from app assets with Glide. It then wires the click handlers and logs a
 * display event. Clicking the banner or install controls opens the store listing or launches the
 * app, depending on whether the package is installed, and logs the matching event. Navigation and
 * analytics read rootView and tracker, which only bind sets, so bind must run first.
 */
package app.lanvitec

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import app.analytics.EventLogger
import app.analytics.FirebaseEventLogger
import app.blur.BlurTransformation
import app.lanvitec.model.LanviTecProduct
import app.lanvitec.res.LanviTecDrawables
import app.lanvitec.res.LanviTecIds
import app.lanvitec.res.LanviTecStrings

import org.draranor.cross_promo.helpers.LanviTecType

/**
 * promoType is passed to the store-listing call, and its name is sent with every analytics event
 * from this banner.
 */
class LanviTecBannerView(private val promoType: LanviTecType) {

    /**
     * Implemented by the host so the banner can be dismissed when either close control is tapped.
     */
    interface CloseAdListener {
        fun onCloseAd()
    }

    /**
     * Set by bindViews and used for the context in navigation and analytics; while it is null
     * those calls return without doing anything.
     */
    private var rootView: View? = null
    private var bannerImage: ImageView? = null
    private var blurredBackground: ImageView? = null
    private var image4x5: ImageView? = null
    private var image1x1: ImageView? = null
    private var image16x9: ImageView? = null
    private var image9x16: ImageView? = null
    private var nameView: TextView? = null
    private var taglineView: TextView? = null
    private var descriptionView: TextView? = null
    private var ratingBar: RatingBar? = null
    private var ratingTextView: TextView? = null
    private var installCountView: TextView? = null
    private var categoryView: TextView? = null
    private var installButton: Button? = null
    private var installCard: CardView? = null
    private var installLayout: ConstraintLayout? = null
    private var rootLayout: ConstraintLayout? = null
    private var closeButton: ImageButton? = null
    private var closeCard: CardView? = null
    private var badgeView: TextView? = null

    /**
     * Guards the install event so it is logged at most once for the life of this instance, even
     * after several store clicks or rebinds.
     */
    private var impressionSent = false
    private var closeAdListener: CloseAdListener? = null
    /**
     * Stays 0 unless inflateLayout is called before bind, and that value is then what the
     * analytics events report.
     */
    private var layoutId: Int = 0
    /**
     * Replaced with a new FirebaseEventLogger on every bind; all three tracking methods return
     * early while it is null.
     */
    private var tracker: EventLogger? = null

    fun inflateLayout(context: Context, layoutId: Int): View {
        this.layoutId = layoutId
        val inflater = LayoutInflater.from(context)
        // With no parent and attachToRoot false, the returned view is unattached, so the caller
        // must add it to a container.
        return inflater.inflate(layoutId, null, false)
    }

    /**
     * The order matters: tracker and the view fields must exist before bindProduct, because
     * bindProduct ends by logging the display event.
     */
    fun bind(view: View, product: LanviTecProduct, showClose: Boolean = true, showBadge: Boolean = true) {
        tracker = FirebaseEventLogger()
        bindViews(view)
        bindProduct(view.context, product, showClose, showBadge)
    }

    /**
     * The close handlers read this field at click time, so a listener set after bind still
     * receives clicks.
     */
    fun setCloseAdListener(listener: CloseAdListener) {
        closeAdListener = listener
    }

    /**
     * Clears the close-ad listener.
     */
    fun clearCloseAdListener() {
        // After clearing, taps on the close controls do nothing.
        closeAdListener = null
    }

    fun release() {
    }

    private fun bindViews(w: View) {
        rootView           = w
        closeButton        = w.findViewById(LanviTecIds.closeButton)
        bannerImage        = w.findViewById(LanviTecIds.bannerImage)
        blurredBackground  = w.findViewById(LanviTecIds.blurredBackground)
        image4x5           = w.findViewById(LanviTecIds.image4x5)
        image1x1           = w.findViewById(LanviTecIds.image1x1)
        image16x9          = w.findViewById(LanviTecIds.image16x9)
        image9x16          = w.findViewById(LanviTecIds.image9x16)
        nameView           = w.findViewById(LanviTecIds.nameView)
        taglineView        = w.findViewById(LanviTecIds.taglineView)
        descriptionView    = w.findViewById(LanviTecIds.descriptionView)
        ratingTextView     = w.findViewById(LanviTecIds.ratingTextView)
        categoryView       = w.findViewById(LanviTecIds.categoryView)
        ratingBar          = w.findViewById(LanviTecIds.ratingBar)
        closeCard          = w.findViewById(LanviTecIds.closeCard)
        badgeView          = w.findViewById(LanviTecIds.badgeView)
        rootLayout         = w.findViewById(LanviTecIds.rootLayout)
        installCountView   = w.findViewById(LanviTecIds.installCountView)
        installLayout      = w.findViewById(LanviTecIds.installLayout)
        installCard        = w.findViewById(LanviTecIds.installCard)
        installButton      = w.findViewById(LanviTecIds.installButton)
        // Selecting the name TextView lets a marquee ellipsize scroll. Unlike the lookups above,
        // this uses !!, so it throws if the layout has no nameView.
        rootView!!.findViewById<TextView>(LanviTecIds.nameView).isSelected = true
    }

    private fun bindProduct(context: Context, product: LanviTecProduct, showClose: Boolean, showBadge: Boolean) {
        loadMainImage(context, product)
        loadBannerImages(context, product)

        nameView?.text        = product.name
        taglineView?.text     = product.short_des
        taglineView?.isSelected = true
        descriptionView?.text = product.long_des
        descriptionView?.isSelected = true
        ratingBar?.rating     = product.rating.toFloat()
        ratingTextView?.text  = product.rating.toString()
        // The reviews count is placed into the LanviTecStrings.reviewsFormat string before it is
        // shown.
        installCountView?.text = context.getString(LanviTecStrings.reviewsFormat, product.reviews)
        categoryView?.text    = product.total_downloads

        bindClickListeners(context, product)

        // Badge
        badgeView?.visibility = if (showBadge) View.VISIBLE else View.GONE

        // Close
        if (showClose) {
            closeCard?.visibility  = View.VISIBLE
            closeButton?.visibility = View.VISIBLE
        } else {
            closeCard?.visibility  = View.GONE
            closeButton?.visibility = View.GONE
        }

        // Runs on every bind, so rebinding the same instance logs another display event.
        trackImpression(product.pkg_name)
    }

    private fun bindClickListeners(context: Context, product: LanviTecProduct) {
        closeButton?.setOnClickListener { closeAdListener?.onCloseAd() }
        closeCard?.setOnClickListener   { closeAdListener?.onCloseAd() }

        // A tap anywhere on the root layout goes down the install path, tagged "root_view"; the
        // three install controls below are tagged "install_button".
        rootLayout?.setOnClickListener {
            handleInstallClick(context, product, "root_view")
        }
        installLayout?.setOnClickListener {
            handleInstallClick(context, product, "install_button")
        }
        installCard?.setOnClickListener {
            handleInstallClick(context, product, "install_button")
        }
        installButton?.setOnClickListener {
            handleInstallClick(context, product, "install_button")
        }
    }

    private fun handleInstallClick(context: Context, product: LanviTecProduct, placement: String) {
        // Not installed: open the store and log the install event once. Installed: launch the app
        // and log an open event on every click.
        val isInstalled = LanviTecHelper.isPackageInstalled(product.pkg_name, context.packageManager)

        if (!isInstalled) {
            openStore(product)
            trackFirstImpression(product, placement)
        } else {
            openApp(product)
            trackInstallClick(product, placement)
        }
    }

    private fun openStore(product: LanviTecProduct) {
        // Uses the bound view's context, not the one captured in the click lambda.
        val w = rootView ?: return
        LanviTecHelper.openStoreListing(w.context, product.pkg_name, promoType)
    }

    private fun openApp(product: LanviTecProduct) {
        val w = rootView ?: return
        LanviTecHelper.launchApp(w.context, product.pkg_name)
    }

    private fun loadMainImage(context: Context, product: LanviTecProduct) {
        var uri: String? = product.icon
        if (uri != null && uri.startsWith("data/")) {
            uri = "file:///android_asset/$uri"
        }
        if (uri.isNullOrEmpty()) {
            // With no icon given, the code falls back to an icon.webp stored under the package's
            // asset folder.
            uri = "file:///android_asset/data/${product.pkg_name}/icon.webp"
        }
        // Glide refuses to start a load for a finishing or destroyed activity, so loading is
        // skipped in that case.
        if (!findActivity(context).isFinishing && !findActivity(context).isDestroyed && !uri.isNullOrEmpty()) {
            bannerImage?.let { iv ->
                iv.clipToOutline = true
                Glide.with(iv).load(uri)
                    .fitCenter()
                    .placeholder(LanviTecDrawables.iconPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv)
            }
        }
    }

    /**
     * Slots missing from the layout are skipped. Each slot that finds an image also reloads the
     * shared blurred background, so the last such slot in this order sets it.
     */
    private fun loadBannerImages(context: Context, product: LanviTecProduct) {
        loadBannerImage(image4x5,  context, product)
        loadBannerImage(image1x1,  context, product)
        loadBannerImage(image16x9, context, product)
        loadBannerImage(image9x16, context, product)
    }

    private fun loadBannerImage(iv: ImageView?, context: Context, product: LanviTecProduct) {
        val imageView = iv ?: return
        val uri = resolveBannerUriOrNull(context, imageView, product)
        if (!findActivity(context).isFinishing && !findActivity(context).isDestroyed && !uri.isNullOrEmpty()) {
            // Banner image, fit to center
            try {
                // Exceptions from this request are swallowed, so one failing slot does not stop
                // the background load or the other slots.
                Glide.with(imageView.context)
                    .load(uri)
                    .fitCenter()
                    .placeholder(LanviTecDrawables.bannerPlaceholder)
                    .into(imageView)
            } catch (e: Exception) {
            }

            // Same image, blurred, as the background
            try {
                // Blurs the same URI that was just shown in the slot, with a radius of 25.
                blurredBackground?.let { bg ->
                    Glide.with(bg.context).load(uri)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(bg.context, 25)))
                        .into(bg)
                }
            } catch (e: Exception) {
            }
        }
    }

    // ---- URI resolution ----

    private fun resolveBannerUriOrNull(context: Context, ivBanner: ImageView?, product: LanviTecProduct): String? =
        ivBanner?.let { resolveBannerUri(context, it, product) }

    private fun resolveBannerUri(context: Context, ivBanner: ImageView, product: LanviTecProduct): String? {
        return try {
            // The keys are nullable view fields; ivBanner is never null here, so missing slots
            // cannot match it.
            val sizeMap = mapOf(
                image4x5  to "4x5",
                image1x1  to "1x1",
                image16x9 to "16x9",
                image9x16 to "9x16"
            )
            val directoryPrefix = "data/" + product.pkg_name + "/"
            // A view that is not one of the four slots is treated as "16x9".
            val targetSize = sizeMap[ivBanner] ?: "16x9"
            // The view's own size first, then 16x9 as a fallback
            val sizesToTry = generateSequence(targetSize) { current ->
                if (current != "16x9") "16x9" else null
            }
            // The sequence is lazy, so assets are listed only until one folder has files. For
            // example, image1x1 checks data/pkg/1x1 and then data/pkg/16x9, while image16x9 checks
            // only its own folder.
            sizesToTry.map { directoryPrefix + it }.mapNotNull { dir -> findAssetUri(context, dir) }.firstOrNull()
        } catch (e: Exception) {
            // On any exception the result is null, and loadBannerImage then skips the slot.
            e.printStackTrace()
            null
        }
    }

    private fun findActivity(context: Context): Activity {
        var ctx = context
        while (true) {
            // Unwraps nested ContextWrappers through baseContext until an Activity is found.
            ctx = when (ctx) {
                is Activity                -> return ctx
                is ContextWrapper -> ctx.baseContext
                else -> return ctx as  Activity
            }
        }
    }

    private fun findAssetUri(context: Context, path: String): String? {
        var result: String? = null
        try {
            // AssetManager.list returns entry names inside the asset directory; an empty or null
            // result leaves the result null.
            val files = context.assets.list(path)
            if (!files.isNullOrEmpty()) {
                // A random file is picked on each call, so each bind, and each slot, can show a
                // different image from the same folder.
                result = "file:///android_asset/" + path + "/" + files.random()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // ---- Analytics ----

    private fun trackImpression(packageName: String) {
        val t = tracker ?: return
        val w = rootView ?: return
        // Reports the promo type name, the layout id recorded by inflateLayout and the package
        // name.
        LanviTecHelper.logDisplayed(w.context, t, promoType.name, layoutId, packageName)
    }

    private fun trackFirstImpression(product: LanviTecProduct, placement: String) {
        if (impressionSent) return
        val t = tracker ?: return
        val w = rootView ?: return
        // The flag is set only after both null checks pass, so a click before bind does not use up
        // the one-time install event.
        impressionSent = true
        LanviTecHelper.logInstall(w.context, t, promoType.name, layoutId, product, placement)
    }

    private fun trackInstallClick(product: LanviTecProduct, placement: String) {
        val t = tracker ?: return
        val w = rootView ?: return
        // Unlike the install event, the open event has no once-only guard and is logged on every
        // click of an installed app.
        LanviTecHelper.logOpen(w.context, t, promoType.name, layoutId, product, placement)
    }

    companion object {
    }
}
