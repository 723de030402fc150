/*
 * Stores mediation parameters in a lazily created map whose keys are lowercased on both write and
 * read, so lookups ignore case. The typed getters all read through getParameter and fall back to
 * the given default when a value is missing or cannot be parsed.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationParameters
import java.util.HashMap

internal abstract class ParameterStore(@JvmField var parameters: HashMap<String, Any>?)
    : MediationParameters {

    override fun getParameterKeys(): Set<String> {
        // Returns the map's own key set when the map exists, otherwise an empty set.
        return parameters?.keys ?: setOf()
    }

    override fun getParameter(key: String): Any? {
        return parameters?.get(key.lowercase())
    }

    final override fun getStrParameter(key: String): String? {
        return getParameter(key)?.toString()
    }

    final override fun getIntParameter(key: String, defaultValue: Int): Int {
        return when (val value = getParameter(key)) {
            is Number -> value.toInt()
            is String -> try {
                // Strings are parsed as decimals and truncated, so "2.7" gives 2, while "abc"
                // gives defaultValue.
                value.toDouble().toInt()
            } catch (e: NumberFormatException) {
                defaultValue
            }
            else -> defaultValue
        }
    }

    final override fun getLongParameter(key: String, defaultValue: Long): Long {
        return when (val value = getParameter(key)) {
            is Number -> value.toLong()
            is String -> try {
                value.toDouble().toLong()
            } catch (e: NumberFormatException) {
                defaultValue
            }
            else -> defaultValue
        }
    }

    fun getBooleanParameter(key: String): Boolean? {
        // Missing or unparseable values, and any negative number, give null; 0 gives false and any
        // positive number gives true. A string such as "true" fails to parse and so gives null.
        val int = getIntParameter(key, -1)
        return if (int < 0) null else int != 0
    }

    override fun setParameter(key: String, value: Any?) {
        val keyLowercase = key.lowercase()
        // A null value removes the key; the map is created only when a non-null value is first
        // stored.
        if (value == null) {
            parameters?.remove(keyLowercase)
        } else {
            val parameters = parameters
                ?: HashMap<String, Any>().also { this.parameters = it }
            parameters[keyLowercase] = value
        }
    }
}
