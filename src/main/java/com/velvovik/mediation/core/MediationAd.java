package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdExpiresCallback;
import com.velvovik.mediation.api.MediationAdListener;

/**
 * A loaded ad of a network. costPerMille is its price in USD per thousand impressions and
 * revenuePrecision tells how that price is known (0 unknown). Source 32 is a custom network named
 * by sourceName.
 */
public interface MediationAd {
    String getUnitId();

    void setUnitId(String unitId);

    int getSourceId();

    void setSourceId(int sourceId);

    String getSourceName();

    void setSourceName(String sourceName);

    double getCostPerMille();

    void setCostPerMille(double costPerMille);

    int getRevenuePrecision();

    void setRevenuePrecision(int revenuePrecision);

    String getCreativeId();

    void setCreativeId(String creativeId);

    MediationParameters getExtras();

    void setExtras(MediationParameters extras);

    MediationAdListener getListener();

    void setListener(MediationAdListener listener);

    MediationAdExpiresCallback getExpiresCallback();

    void setExpiresCallback(MediationAdExpiresCallback callback);

    boolean isExpired();

    void destroy();
}
