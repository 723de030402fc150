/*
 * Pairs a ParameterStore of optional parameters with a fixed unit label, returned by getUnitLabel.
 */
package com.velvovik.internal.content

import java.util.HashMap

internal class LabeledAdRequest(
    parameters: HashMap<String, Any>?,
    @JvmField val unitLabel: String
) : ParameterStore(parameters) {

    override fun getUnitLabel() = unitLabel
}
