/*
 * Notified with the MainAdAdapter when an adapter is attached.
 */
package com.velvovik.internal.mediation;

public interface AdapterCallback {
    void onAdapterAttached(MainAdAdapter adapter);
}
