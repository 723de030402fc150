/*
 * Keeps every MediationAd property in a private field behind a plain getter and setter, so a
 * subclass inherits them all and adds only its own behaviour. Setters store values as given, with
 * no checks; isExpired and destroy are open to override.
 */
package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdExpiresCallback;
import com.velvovik.mediation.api.MediationAdListener;

/**
 * Holds an ad's fields. Without arguments the source is 33 (not set yet) and the unit id empty.
 */
public abstract class MediationAdBase implements MediationAd {
    private String unitId;
    private int sourceId;
    /**
     * Null until setSourceName runs; neither constructor sets it.
     */
    private String sourceName;
    /**
     * Starts at 0.0 with revenuePrecision 0, which MediationAd defines as unknown, until both
     * setters run.
     */
    private double costPerMille;
    private int revenuePrecision;
    private String creativeId;
    /**
     * Null until setExtras runs; no empty parameter set is created.
     */
    private MediationParameters extras;
    /**
     * Null before setListener and again after destroy, so code reading getListener must expect
     * null.
     */
    private MediationAdListener listener;
    private MediationAdExpiresCallback expiresCallback;

    public MediationAdBase() {
        this(33, "");
    }

    public MediationAdBase(int sourceId, String unitId) {
        this.sourceId = sourceId;
        // Stored as passed, so a null from a Java caller stays null; the no-argument form passes
        // an empty string.
        this.unitId = unitId;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    @Override
    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void setRevenuePrecision(int revenuePrecision) {
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public MediationParameters getExtras() {
        return extras;
    }

    @Override
    public void setExtras(MediationParameters extras) {
        this.extras = extras;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public MediationAdExpiresCallback getExpiresCallback() {
        return expiresCallback;
    }

    @Override
    public void setExpiresCallback(MediationAdExpiresCallback callback) {
        this.expiresCallback = callback;
    }

    @Override
    public boolean isExpired() {
        // Always false here, so a subclass that also implements MediationAdBid and keeps this gets
        // isAdCached true whenever getBidResponse is non-null.
        return false;
    }

    /**
     * Drops the listener and expiry callback, so a destroyed ad reports nothing more.
     */
    @Override
    public void destroy() {
        // Unit, source, price and extras are left as they were and stay readable after destroy.
        listener = null;
        expiresCallback = null;
    }
}
