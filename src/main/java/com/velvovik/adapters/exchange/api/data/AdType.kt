/*
 * Creative kinds a bid config asks for; they pick the impression object.
 */
package com.velvovik.adapters.exchange.api.data

enum class AdType {
    BANNER,
    INTERSTITIAL,
    VAST
}
