/*
 * Drives the initialization of one mediation adapter and fans the outcome out to every registered
 * init callback. The caller uses init to register a callback; it gets this request back only when
 * a new start is needed, and then calls buildAndInit. buildAndInit applies configuration, picks a
 * thread and calls initAds, which calls into the adapter. The adapter reports back through
 * onSuccess or onFailure. The state field tracks progress: 10 while a start is under way, 2 after
 * success and 1 after failure. The adapter is held only through a weak reference, so every step
 * first checks that it still exists.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.CallbackHolder
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.mediation.BaseMediationRequest
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationInitAdBuilder
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationParameters
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

internal class InitRequest : BaseMediationRequest(), MediationInitAdRequest,
    MediationInitAdBuilder, Iterable<MediationParameters> {

    /**
     * Holds a WeakReference to the adapter, so this request does not keep the adapter alive;
     * getAdapter returns null once it is gone.
     */
    @JvmField
    val adapterRef = CallbackHolder<MediationAdapterBase>(null)
    /**
     * Lazily created by addCallback, and set back to null whenever the callbacks are notified, so
     * each callback hears exactly one outcome.
     */
    @JvmField
    var callbacks: ArrayList<MediationInitAdCallback>? = null

    override fun buildAndInit() {
        val adapter = getAdapter()
        if (adapter == null) {
            val error = AdError(AdError.INTERNAL_ERROR, "Adapter instance is lost")
            // The field is cleared before iterating, so a callback that registers again during
            // notification goes into a fresh list.
            callbacks?.run {
                callbacks = null
                for (callback in this) {
                    callback.onInitAdFailure(error)
                }
            }
        }
        val adpt = getAdapter() ?: return
        state = 10
        lastError = null
        if (adpt !is MainAdAdapter) {
            val service = Services.getAdapter(casId)
            // Environment settings are applied to every adapter except MainAdAdapter, taking the
            // config from the service registered for casId.
            applyEnvironment(service?.adConfig, meta)
        }
        if (adpt is MediationAdapter) {
            for (parameter in this) {
                try {
                    // The first configuration entry also becomes meta when none is set yet; a
                    // failed cast or prepareSettings call is only logged, and the loop continues
                    // with the next entry.
                    if (meta == null) meta = parameter as AdapterParams
                    adpt.prepareSettings(parameter as MediationInfo)
                } catch (e: Throwable) {
                    Log.println(Log.WARN, "CAS.AI", adpt.logTag +
                        ": Prepare settings failed" +
                        ExceptionFormatter.format(e, StringBuilder(": ")))
                }
            }
            val verifyError = try {
                adpt.verifyError
            } catch (e: Throwable) {
                // A throwing verifyError is treated as a verification failure, with the exception
                // text as its message.
                e.toString()
            }
            if (!verifyError.isNullOrEmpty()) {
                onFailure(AdError(10, verifyError))
                return
            }
        }

        // if adapter requires init on UI thread
        if (CASHandler.isMainThread()) {
            // in_ui_init chooses the thread. It defaults to 1 (UI thread) for networks 4 and 15 and
            // to 0 for the rest.
            val isCompatibleThread = getIntParameter("in_ui_init",
                if (network == 4 || network == 15) 1 else 0) == 1
            if (!isCompatibleThread) {
                CASHandler.post(getInitTask())
            } else {
                initAds()
            }
        } else {
            val needInitOnMain = getIntParameter("in_ui_init",
                if (network == 4 || network == 15) 1 else 0) == 1
            if (needInitOnMain) {
                CASHandler.main(getInitTask())
            } else {
                initAds()
            }
        }
    }

    override fun getAppID(): String {
        return appId
    }

    override fun setAppId(value: String): MediationInitAdBuilder {
        appId = value
        return this
    }

    override fun iterator(): Iterator<MediationParameters> {
        val service = Services.getAdapter(casId)
        // Yields the configurations from the adConfig of the service registered for casId,
        // filtered by this request's network and by the network in meta.
        return ConfigurationIterator(service?.adConfig, network, meta?.network)
    }

    override fun migrateMediation(networkId: Int): MediationInitAdBuilder {
        getAdapter()?.migrateToMediation(networkId)
        return this
    }

    override fun addParameter(key: String, value: Any): MediationInitAdBuilder {
        setParameter(key, value)
        return this
    }

    override fun addCallback(callback: MediationInitAdCallback?): MediationInitAdBuilder {
        if (callback != null) {
            // Null callbacks are ignored, and the list is created on the first real registration.
            val callbacks = callbacks ?: ArrayList<MediationInitAdCallback>().also {
                callbacks = it
            }
            callbacks.add(callback)
        }
        return this
    }

    fun getInitTask(): Runnable {
        return Runnable {
            initAds()
        }
    }

    fun initAds() {
        if (getAdapter() == null) {
            val error = AdError(AdError.INTERNAL_ERROR, "Adapter instance is lost")
            callbacks?.run {
                callbacks = null
                for (callback in this) {
                    callback.onInitAdFailure(error)
                }
            }
        }
        // Unlike buildAndInit, this path does not clear lastError or reapply settings, because the
        // ActivityNotFoundException retry and the posted init task call it directly.
        val adapter = getAdapter() ?: return
        state = 10
        startedAt = System.currentTimeMillis()
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", StringBuilder(getLogTag())
                .append(": ").append(StringBuilder("Begin [")
                    .append(adapter.getAdapterVersion()).append("; ")
                    .append(if (CASHandler.isMainThread()) "UI" else "BG").append("; ")
                    .append(appId).append(']').toString())
                .append("").toString())
        }
        try {
            adapter.initAds(this)
            // A state still at 10 means the adapter did not report synchronously, so for external
            // adapters the request itself is posted to CASHandler with a 5000 ms delay, after
            // cancelJob.
            if (state == 10 && adapter !is MainAdAdapter) {
                cancelJob()
                CASHandler.post(5000, this)
            }
        } catch (e: ActivityNotFoundException) {
            if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI",
                getLogTag() + ": Delayed to wait Activity")
            // The retry repeats the thread choice made in buildAndInit, because the task may run
            // on a different thread from the original attempt.
            val newTask = Runnable {
                if (CASHandler.isMainThread()) {
                    val isCompatibleThread = getIntParameter("in_ui_init",
                        if (network == 4 || network == 15) 1 else 0) == 1
                    if (!isCompatibleThread) {
                        CASHandler.post(getInitTask())
                    } else {
                        initAds()
                    }
                } else {
                    val needInitOnMain = getIntParameter("in_ui_init",
                        if (network == 4 || network == 15) 1 else 0) == 1
                    if (needInitOnMain) {
                        CASHandler.main(getInitTask())
                    } else {
                        initAds()
                    }
                }
            }
            // If Services cannot queue the task until an Activity is available, the task is
            // retried after 1000 ms.
            if (!Services.waitForActivity(newTask))
                CASHandler.post(1000, newTask)
        } catch (e: Throwable) {
            // A missing class means the network SDK is not linked and maps to code 10; any other
            // exception is wrapped in AdRenderException.
            onFailure(if (e is NoClassDefFoundError || e is ClassNotFoundException)
                AdError(10, "SDK Not Found")
            else AdRenderException("Initialize exception", e))
        }
    }

    override fun onFailure(error: AdError) {
        super.onFailure(error)
        val adapter = getAdapter() ?: return
        state = 1
        lastError = error
        callbacks?.run {
            callbacks = null
            for (callback in this) {
                callback.onInitAdFailure(error)
            }
        }
        // Only codes 9 and INTERNAL_ERROR schedule a restore, after 10 s and 60 s respectively.
        // Code 8 only notifies the adapter of the timeout, and any other code returns. In those
        // cases lastError stays set, so init keeps failing new callbacks at once.
        val delay = when (error.code) {
            9 -> 10000
            AdError.INTERNAL_ERROR -> 60000
            8 -> {
                if (adapter is MediationAdapter) {
                    try {
                        adapter.onInitializeTimeout()
                    } catch (e: Throwable) {
                        Log.println(Log.ERROR, "CAS.AI",
                            getLogTag() + ": Timeout error" +
                                ExceptionFormatter.format(e, StringBuilder(": ")))
                    }
                }
                return
            }
            else -> return
        }
        scheduleTimeout(delay)
    }

    override fun onSuccess() {
        val adapter = getAdapter() ?: return
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", getLogTag() + ": " +
                "Successes [" + loadingMs + " ms]")
        }
        cancelJob()
        state = 2
        lastError = null

        // A success report from an adapter that still says it is not initialized is turned into a
        // failure, which sets state to 1 and lastError.
        if (!adapter.isInitialized()) {
            onFailure(AdError.NOT_INITIALIZED)
            return
        }
        // The list is taken and the field cleared before any delay, so callbacks added meanwhile
        // are not notified by this success.
        val completionList = callbacks ?: return
        callbacks = null

        // after_init_ms defaults to 500 for network 5, which delays the success callbacks by 500
        // ms. For other networks the default is 0, so they are called immediately.
        val delay = getIntParameter("after_init_ms", if (network == 5) 500 else 0)
        if (delay > 0) {
            CASHandler.post(delay) {
                for (callback in completionList) {
                    callback.onInitAdSuccess()
                }
            }
        } else {
            for (callback in completionList) {
                callback.onInitAdSuccess()
            }
        }
    }

    override fun getConfigurations(): Iterable<MediationParameters> {
        return this
    }

    fun getAdapter(): MediationAdapterBase? {
        return adapterRef.reference?.get()
    }

    fun setAdapter(network: Int, adapter: MediationAdapterBase) {
        adapterRef.reference = WeakReference(adapter)
        this.network = network
    }

    /**
     * Returns null when nothing new should start. That happens when the adapter is gone or already
     * initialized, or when lastError holds a failure; in each of these cases the callback hears
     * the result at once. It also happens when state is 10, meaning a start is already under way.
     * The callback is registered before the state check, so it still hears the result of that
     * ongoing start. Otherwise init records casId and returns this for the caller to start.
     */
    fun init(casId: String, callback: MediationInitAdCallback?): InitRequest? {
        val adapter: MediationAdapterBase
        getAdapter().let {
            if (it == null) {
                callback?.onInitAdFailure(AdError(AdError.INTERNAL_ERROR, "Weak adapter lost"))
                return null
            }
            adapter = it
        }
        if (adapter.isInitialized()) {
            callback?.onInitAdSuccess()
            return null
        }
        lastError.let {
            if (it != null) {
                callback?.onInitAdFailure(it)
                return null
            }
        }

        addCallback(callback)
        if (state == 10) return null
        this.casId = casId
        return this
    }

    /**
     * Clears only a failure that is still pending when the delay ends. For example, after a code 9
     * failure, init fails new callbacks at once for 10 s and then lets a new start through.
     */
    fun scheduleTimeout(delay: Int) {
        CASHandler.post(delay) {
            if (lastError != null) {
                lastError = null
                state = 1
                if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI",
                    getLogTag() + ": Initialization Restored")
            }
        }
    }
}
