package com.velvovik.mediation

/**
 * Anything that names itself in the SDK log.
 */
interface DebugUnit {
    val logTag: String
}
