package app.lanvitec

import android.content.Context

/**
 * Check for whether there is any cross-promo content to show.
 */
object LanviTecAvailability {

    /**
     * Returns true if at least one cross-promo product is available, loading and
     * caching the product list through [LanviTecRepository] when needed.
     */
    fun isAvailable(context: Context): Boolean {
        // May read and parse the JSON from app storage or assets on the first call.
        return LanviTecRepository.hasProducts(context)
    }
}
