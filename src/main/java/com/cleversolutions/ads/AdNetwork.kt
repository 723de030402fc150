/*
 * Maps a numeric network id to a display name. Ids missing from the table, such as 2, 6 or 13,
 * give "Unknown".
 */
package com.cleversolutions.ads

/**
 * Names of the ad networks by id.
 */
object AdNetwork {

    @JvmStatic
    fun getDisplayName(id: Int): String = when (id) {
        0 -> "Google"
        1 -> "Vungle"
        3 -> "Chartboost"
        4 -> "UnityAds"
        5 -> "AppLovin"
        7 -> "StartApp"
        8 -> "Exchange"
        9 -> "Facebook"
        10 -> "InMobi"
        11 -> "Inneractive"
        12 -> "MyTarget"
        14 -> "IronSource"
        15 -> "Yandex"
        16 -> "HyprMX"
        18 -> "Smaato"
        19 -> "Bigo"
        20 -> "Ogury"
        21 -> "Madex"
        22 -> "LoopMe"
        23 -> "Mintegral"
        24 -> "Pangle"
        25 -> "YsoNetwork"
        30 -> "DSPExchange"
        32 -> "Custom"
        else -> "Unknown"
    }
}
