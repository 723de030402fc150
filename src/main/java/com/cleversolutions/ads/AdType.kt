package com.cleversolutions.ads

enum class AdType {
    Banner,
    Interstitial,
    Rewarded,
    AppOpen,
    Native,
    None;

    /**
     * The type's bit in an enabled-types mask: Banner 1, Interstitial 2, Rewarded 4, AppOpen 8,
     * Native 16; None has no bit.
     */
    fun toFlag(): Int = if (this == None) 0 else 1 shl ordinal
}
