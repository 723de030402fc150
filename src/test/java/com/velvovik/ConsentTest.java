/*
 * Builds a manager with a ConsentFlow and waits for its completion listener, which reports that
 * consent is required. It then waits for the consent bottom sheet among Robolectric's shadowed
 * dialogs and clicks its accept button. Finally it checks that the dialog closed and what status
 * reached the dismiss listener.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.android.CAS;
import com.velvovik.internal.consent.ConsentBottomSheetDialog;
import com.velvovik.sdk.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The builder's consent flow shows the bottom-sheet form; accepting closes it. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void showsTheFormAndReportsTheAnswer() {
        Activity activity = activity();
        List<Integer> statuses = new ArrayList<>();
        ConsentFlow flow = new ConsentFlow(true);
        flow.setForceTesting(true);
        // Each status given to the dismiss listener is collected, so a single entry shows the form
        // closed once.
        flow.setDismissListener(statuses::add);
        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        CAS.buildManager().withCasId("consent").withConsentFlow(flow)
                .withCompletionListener(init::set).initialize(activity);
        waitUntil(() -> init.get() != null);
        assertEquals(true, init.get().isConsentRequired());

        // The sheet may appear after init completes, so the test polls the latest dialog until it
        // is the consent sheet, rather than taking whatever dialog is latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConsentBottomSheetDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cas_consent_accept).performClick();
        waitUntil(() -> !statuses.isEmpty());
        assertFalse(dialog.isShowing());
        // Accepting passes status 3 to the dismiss listener.
        assertEquals(List.of(3), statuses);
    }
}
