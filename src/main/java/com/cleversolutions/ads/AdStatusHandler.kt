package com.cleversolutions.ads

/**
 * Information about a shown ad. cpm is USD per thousand impressions; priceAccuracy tells how the
 * price is known.
 */
interface AdStatusHandler {
    val adType: AdType
    val network: String
    val cpm: Double
    val priceAccuracy: Int
    val identifier: String
    val creativeIdentifier: String?
    val lifetimeRevenue: Double
    val versionInfo: String
}
