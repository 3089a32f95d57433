/*
 * Computes percent off, truncated: 30f.discountPercent(40f) gives 100 - 75 = 25.
 */
package app.promo.banner

fun Float.discountPercent(original: Float): Int {
    return 100 - (this / original * 100).toInt()
}
