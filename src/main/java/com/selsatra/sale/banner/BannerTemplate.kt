/*
 * Names three banner templates, whose declaration order gives ordinals 0 to 2.
 */
package com.selsatra.sale.banner

enum class BannerTemplate {
    TEMPLATE_1,
    TEMPLATE_2,
    TEMPLATE_3
}
