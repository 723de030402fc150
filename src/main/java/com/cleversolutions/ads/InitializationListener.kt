/*
 * A single-method callback that receives a manager's initialization result, so it can be written
 * as a lambda.
 */
package com.cleversolutions.ads

fun interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}
