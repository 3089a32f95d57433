package app.promo.banner

import androidx.fragment.app.Fragment

/**
 * The sale banner; BannerFragmentFactory hands it its payload and template in the arguments.
 */
class BannerFragment : Fragment()
