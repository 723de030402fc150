package com.velvovik.mediation.core;

import java.util.Set;

/**
 * Named parameters of a config entry or an ad, with typed reads.
 */
public interface MediationParameters {
    Set<String> getParameterKeys();

    Object getParameter(String key);

    String getStrParameter(String key);

    int getIntParameter(String key, int defaultValue);

    long getLongParameter(String key, long defaultValue);

    /**
     * A null value removes the parameter.
     */
    void setParameter(String key, Object value);

    /**
     * The label of the entry's unit, e.g. "Core".
     */
    String getUnitLabel();
}
