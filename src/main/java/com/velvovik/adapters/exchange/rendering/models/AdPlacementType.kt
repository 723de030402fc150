/*
 * Placement of a BidConfig; INTERSTITIAL also puts instl 1 in the impression.
 */
package com.velvovik.adapters.exchange.rendering.models

enum class AdPlacementType {
    INTERSTITIAL
}
