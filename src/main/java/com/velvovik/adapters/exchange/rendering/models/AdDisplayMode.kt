/*
 * Display mode of a BidConfig; FULLSCREEN puts instl 1 in the impression.
 */
package com.velvovik.adapters.exchange.rendering.models

enum class AdDisplayMode {
    FULLSCREEN
}
