/*
 * The global entry point of the SDK. It holds the settings and targeting options, the last built
 * manager, and a factory for builders. A manager is made by chaining ManagerBuilder's with-calls
 * and then calling initialize or build. Until then the builder only collects values.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import android.content.Context
import com.velvovik.internal.impl.ManagerBuilderImpl
import com.velvovik.mediation.ContextService
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions

object CAS {

    @JvmField
    val settings = AdsSettings()

    @JvmField
    val targetingOptions = TargetingOptions()

    /**
     * The manager built last.
     */
    @JvmField
    var manager: MediationManager? = null

    /**
     * Each call returns a new builder, so values set in one chain don't carry into another.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = ManagerBuilderImpl()

    /**
     * A fixed version string. The MAX bridge and exchange adapters also report it as their SDK
     * version.
     */
    @JvmStatic
    fun getSDKVersion(): String = "4.0.1-rc2"

    /**
     * Collects a manager's settings; initialize (or build) creates the manager.
     */
    interface ManagerBuilder {
        fun withTestAdMode(enableTestAdMode: Boolean): ManagerBuilder

        fun withMediationExtras(key: String, value: String): ManagerBuilder

        fun withFramework(name: String, version: String): ManagerBuilder

        fun withConsentFlow(flow: ConsentFlow): ManagerBuilder

        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        /**
         * flag is a mask of AdType.toFlag bits. For example, Interstitial and Rewarded give 2 or
         * 4, which is 6. withAdTypes takes the types themselves instead.
         */
        fun withEnabledAdTypes(flag: Int): ManagerBuilder

        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        fun withCasId(casId: String): ManagerBuilder

        fun withManagerId(managerId: String): ManagerBuilder

        fun withUserID(userID: String): ManagerBuilder

        fun initialize(context: Activity): MediationManager

        fun initialize(contextService: ContextService): MediationManager

        fun initialize(context: Context): MediationManager

        fun build(context: Context): MediationManager
    }
}
