/*
 * Collects options through chained with* calls, each of which stores a value and returns the same
 * builder, and build turns them into a MediationManager. build first rejects any process that is
 * not the main one and handles an empty CAS ID. It then picks or creates the manager and publishes
 * it as CAS.manager right away. The remaining setup is posted to CASHandler rather than run
 * inline: copying extras and the framework name into Services, Services.setup, consent flow
 * changes, test mode, attaching the manager and listener to the adapter, and starting its init
 * request. That posted block reads builder fields when it runs, so changing the builder after
 * build can change what setup sees.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.content.Context
import android.util.Log

import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.CASUtilities
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

import java.util.ArrayList
import java.util.HashMap

internal class ManagerBuilderImpl : CAS.ManagerBuilder {

    private var testAdMode = false
    private val mediationExtras = HashMap<String, String>()
    private var frameworkName: String? = null
    private var frameworkVersion: String? = null
    private var consentFlow: ConsentFlow? = null
    private var completionListener: InitializationListener? = null

    /**
     * Bit mask of AdType.toFlag() values. withEnabledAdTypes stores a raw value and withAdTypes
     * replaces the mask, so whichever of the two is called last wins.
     */
    private var enabledAdTypes: Int = 0
    /**
     * Both withCasId and withManagerId write this field, so the last of them called decides the
     * ID.
     */
    private var casId = ""

    override fun withTestAdMode(enableTestAdMode: Boolean): CAS.ManagerBuilder {
        testAdMode = enableTestAdMode
        return this
    }

    override fun withMediationExtras(key: String, value: String): CAS.ManagerBuilder {
        mediationExtras[key] = value
        return this
    }

    override fun withFramework(name: String, version: String): CAS.ManagerBuilder {
        frameworkName = name
        frameworkVersion = version
        return this
    }

    override fun withConsentFlow(flow: ConsentFlow): CAS.ManagerBuilder {
        consentFlow = flow
        return this
    }

    override fun withCompletionListener(listener: InitializationListener): CAS.ManagerBuilder {
        completionListener = listener
        return this
    }

    override fun withEnabledAdTypes(flag: Int): CAS.ManagerBuilder {
        enabledAdTypes = flag
        return this
    }

    override fun withAdTypes(vararg adTypes: AdType): CAS.ManagerBuilder {
        var flags = 0
        // Flags are OR-ed together, so a repeated type adds nothing, and a call with no types
        // stores 0.
        for (type in adTypes) flags = flags or type.toFlag()
        enabledAdTypes = flags
        return this
    }

    override fun withCasId(casId: String): CAS.ManagerBuilder {
        this.casId = casId
        return this
    }

    override fun withManagerId(managerId: String): CAS.ManagerBuilder {
        casId = managerId
        return this
    }

    override fun withUserID(userID: String): CAS.ManagerBuilder {
        // Writes the global targeting options at once, not a builder field, so it takes effect
        // whether or not build is ever called.
        CAS.targetingOptions.userID = userID
        return this
    }

    override fun initialize(context: Activity): MediationManager {
        return build(context)
    }

    override fun initialize(contextService: ContextService): MediationManager {
        // Uses the current activity when there is one and falls back to the application context
        // otherwise.
        return build(contextService.activityOrNull ?: contextService.application)
    }

    override fun initialize(context: Context): MediationManager {
        return build(context)
    }

    override fun build(context: Context): MediationManager {
        if (!CASUtilities.isMainProcess(context)) {
            Log.d(
                "CAS.AI",
                "Second process initialized!\nThe second process could be created by services such as Yandex App Metric." +
                        "\nThe code in the Application.onCreate() method runs for each processes." +
                        "\nMake sure the third party libraries is initialized in the main process only."
            )
            // Bail early if we are in a second process
            Services.initEnabled = false
            return DemoMediationManager(this.casId)
        }
        if (casId.isEmpty()) {
            if (!testAdMode) {
                Log.println(Log.ERROR, "CAS.AI", "Service: The CAS ID cannot be empty." +
                        " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`" +
                        " to set CAS ID for your application.")

                // Outside test mode, an empty ID with no completion listener throws. With a
                // listener, that listener is called directly on this thread with a demo manager,
                // and build returns without posting any setup.
                if (completionListener == null) throw RuntimeException("The CAS ID cannot be empty." +
                        " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`" +
                        " to set CAS ID for your application.")

                val demoManager = DemoMediationManager("Invalid")
                completionListener?.onCASInitialized(InitialConfiguration("Not registered ID", demoManager, null, false, 10))
                return demoManager
            } else {
                // Test mode with no ID runs under the "demo" ID, which also passes true to
                // setTestAdMode below.
                casId = "demo"
            }
        }
        // Reuses the manager of an adapter already registered for this ID, or the one published
        // for it whose setup has not run yet, so building twice with one ID returns the same
        // instance.
        val manager = Services.getAdapter(casId)?.manager ?: CAS.manager?.takeIf { it.managerID == casId }
            ?: MediationManagerImpl(enabledAdTypes, casId)
        // Set synchronously, before the posted setup runs. A later build with the same ID finds
        // this instance through the managerID check above.
        CAS.manager = manager

        CASHandler.post {
            val frameworkName = this.frameworkName
            if (mediationExtras.isNotEmpty()) {
                for ((key, value) in mediationExtras) {
                    // Merged into the shared map, so keys from an earlier build stay unless they
                    // are overwritten.
                    Services.mediationExtras[key] = value
                }
            }
            if (frameworkName != null) {
                // Example: name "abc" with version "1.0" gives "abc_1.0"; with no version, only
                // the name is used.
                val name = frameworkVersion?.let { version ->
                    "${frameworkName}_$version"
                } ?: frameworkName
                // Only the first 25 characters are kept, so a 30-character name loses its last 5.
                Services.sdkFrameworkName = name.take(25)
            }

            Services.setup(context)

            val consentManager = Services.consentManager
            // The builder's ConsentFlow is applied only when an active flow exists. An enabled
            // flow copies its non-null listener, UI context and policy URL, and always copies
            // debugGeography and forceTesting. A disabled flow clears the active flow.
            consentManager.activeFlow?.let { target ->
                val flow = this.consentFlow
                if (flow != null) {
                    if (flow.isEnabled) {
                        flow.dismissListener?.let { target.dismissListener = it }
                        flow.uiContext?.let { target.uiContext = it }
                        flow.privacyPolicyUrl?.let { target.privacyPolicyUrl = it }
                        target.debugGeography = flow.debugGeography
                        target.forceTesting = flow.forceTesting
                    } else {
                        if (CAS.settings.debugMode) {
                            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Auto present disabled")
                        }
                        consentManager.activeFlow = null
                    }
                }
            }

            Services.setTestAdMode(testAdMode || manager.managerID == "demo")
            // This result is used with no null check, and the manager is attached to it before the
            // init request is built.
            val adapter = Services.getAdapter(ad = null, managerId = manager.managerID)
            adapter.manager = manager
            this.completionListener?.let {
                // The list is created on first use. Each build that has a listener appends one
                // more, so repeated builds for one ID keep every earlier listener.
                if (adapter.completionListeners == null) {
                    adapter.completionListeners = ArrayList()
                }
                adapter.completionListeners?.add(it)
            }
            // Initialization starts only when createInitRequest returns a request; a null result
            // skips it without any log.
            adapter.config.createInitRequest(manager.managerID, adapter)?.buildAndInit()
        }

        // May be returned before the posted setup has run, so the manager need not be initialized
        // yet.
        return manager
    }
}
