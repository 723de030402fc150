package com.velvovik.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The contexts the SDK and its adapters work with.
 */
public interface ContextService {
    /**
     * The current activity, or null when none is known.
     */
    Activity getActivityOrNull();

    /**
     * The current activity; throws android.content.ActivityNotFoundException when none is known.
     */
    Activity getActivity();

    Context getContext();

    Application getApplication();
}
