/*
 * Names two reward outcomes: an item was granted, or the ad closed.
 */
package org.draranor.cross_promo.event

enum class RewardEvent {
    ITEM_REWARDED,
    AD_CLOSED
}
