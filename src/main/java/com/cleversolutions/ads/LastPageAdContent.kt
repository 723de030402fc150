package com.cleversolutions.ads

/**
 * The app's own ad content shown as the last resort; destinationURL is where a tap leads.
 */
class LastPageAdContent(val destinationURL: String?)
