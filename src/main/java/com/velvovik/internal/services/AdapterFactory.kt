package com.velvovik.internal.services

import android.content.Context
import android.util.Log
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.mediation.core.MediationAdapterBase
import com.cleversolutions.ads.android.CAS

/**
 * Creates the network adapters by network id from their class names; a network whose adapter class
 * is absent gets EmptyAdapter.instance.
 */
internal object AdapterFactory {

    private val adapterClasses = mapOf(
        5 to "com.velvovik.adapters.AppLovinAdapter",
        8 to "com.velvovik.adapters.ExchangeAdapter",
        25 to "com.velvovik.adapters.YsoNetworkAdapter"
    )

    /**
     * The network's adapter, created on first use.
     */
    @JvmStatic
    fun getAdapter(context: Context?, network: Int, name: String, flags: Int): MediationAdapterBase {
        return Services.adapterRegistry.getAdapter(network, context) ?: run {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Service: Adapter $name ($network) not found")
            }
            EmptyAdapter.instance
        }
    }

    /**
     * The adapter of the direct Google Ads loads (network 0).
     */
    @JvmStatic
    fun createAdapter(registry: AdapterRegistry): MediationAdapterBase {
        return registry.getAdapter(0, Services.appContext) ?: EmptyAdapter.instance
    }

    /**
     * A new adapter for the network, or null when its class is absent or cannot be created.
     */
    fun create(network: Int): MediationAdapterBase? {
        val className = adapterClasses[network] ?: return null
        return try {
            val adapter = Class.forName(className).getDeclaredConstructor().newInstance() as MediationAdapterBase
            adapter.config.network = network
            adapter
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: NoClassDefFoundError) {
            null
        } catch (e: ReflectiveOperationException) {
            Log.println(Log.ERROR, "CAS.AI", "Service: Create adapter $className failed: $e")
            null
        }
    }
}

/**
 * The network adapters created so far, one per network id.
 */
internal class AdapterRegistry {
    private val adapters = HashMap<Int, MediationAdapterBase>()

    /**
     * The network's adapter; with a context it is created when missing, without one only looked up.
     */
    @Synchronized
    fun getAdapter(network: Int, context: Context?): MediationAdapterBase? {
        adapters[network]?.let { return it }
        if (context == null) return null
        return AdapterFactory.create(network)?.also { adapters[network] = it }
    }
}
