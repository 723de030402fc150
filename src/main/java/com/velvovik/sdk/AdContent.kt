package com.velvovik.sdk

/**
 * Information about a loaded or shown ad: its source network, unit and revenue. Revenue values are
 * in USD per impression.
 */
interface AdContent {
    val format: AdFormat
    val sourceId: Int
    val sourceName: String
    val sourceUnitId: String
    val creativeId: String?
    val revenue: Double
    val revenuePrecision: Int
    val revenueTotal: Double
    val impressionDepth: Int
}
