/*
 * Tests the list, detail, install popup, rating, intro slide and splash fallback with ads off.
 * Screens are built with Robolectric and read through their views. The catalogue item ids are list
 * positions plus one. Dialog buttons without ids are found by label with buttonWithText. The
 * gallery is read from a private field by reflection, so renaming that field breaks
 * galleryShowsItsImagesOrTheMainImage. The rating test stands up its own HttpServer and waits for
 * the request, which arrives off the main thread.
 */
package com.cyvitro.mounts.mods.formcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zalrarex.dinomods.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/** The list, detail and intro screens with ads off (the default before Splash reads remote config). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Also used by AdsTest to get a resumed detail screen for an item id.
     */
    static DetailActivity detail(int id) {
        Intent intent = new Intent().putExtra("item_id", id);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first over the view tree. It returns the first Button whose text matches exactly, or
     * null when none does; that lets a test click alert buttons that have no ids.
     */
    static Button buttonWithText(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listOpensDetailWithTheTappedItemsId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_content);
        // Six items. Position 2 is "Dinosaurs", and the click below shows it opens item 3, that is
        // position plus one.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Dinosaurs", list.getAdapter().getItem(2));

        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("item_id", -1));
    }

    @Test
    public void detailShowsTheItem() {
        DetailActivity activity = detail(1);
        assertEquals("Dragon Castle", text(activity, R.id.title));
        assertEquals("15230", text(activity, R.id.views));
        assertEquals("4810", text(activity, R.id.downloads));
        assertEquals("4.5", text(activity, R.id.rating));
        assertEquals("1.20", text(activity, R.id.version));
        // Install labels carry two leading spaces.
        assertEquals("  " + activity.getString(R.string.install_map), text(activity, R.id.button));
        CharSequence description = ((TextView) activity.findViewById(R.id.description)).getText();
        // The description holds a link span.
        assertEquals("http://files.example/authors/stone",
                ((Spanned) description).getSpans(0, description.length(), URLSpan.class)[0].getURL());

        // The home button finishes the detail screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailFallsBackWhereTheItemLacksData() {
        // Item 2 has no rating, so the rating shows the no_rating text.
        DetailActivity noRating = detail(2);
        assertEquals(noRating.getString(R.string.no_rating), text(noRating, R.id.rating));
        assertEquals("  " + noRating.getString(R.string.install_map), text(noRating, R.id.button));

        DetailActivity nullVersion = detail(3);
        // A null version shows no_version. This item's type picks the add-on install label.
        assertEquals(nullVersion.getString(R.string.no_version), text(nullVersion, R.id.version));
        assertEquals("  " + nullVersion.getString(R.string.install_addon), text(nullVersion, R.id.button));

        DetailActivity blankVersion = detail(4);
        // A blank version is treated like a missing one.
        assertEquals(blankVersion.getString(R.string.no_version), text(blankVersion, R.id.version));

        DetailActivity skin = detail(6);
        assertEquals("  " + skin.getString(R.string.install_skinpack), text(skin, R.id.button));
    }

    @SuppressWarnings("unchecked")
    static java.util.List<SliderItem> gallery(DetailActivity activity) throws Exception {
        java.lang.reflect.Field field = DetailActivity.class.getDeclaredField("sliderItemList");
        field.setAccessible(true);
        return (java.util.List<SliderItem>) field.get(activity);
    }

    @Test
    public void galleryShowsItsImagesOrTheMainImage() throws Exception {
        java.util.List<SliderItem> withGallery = gallery(detail(1));
        assertEquals(2, withGallery.size());
        assertEquals("http://files.example/images/castle_2.png", withGallery.get(1).getImageUrl());
        // Item 2 has no gallery, so its list holds just the main image.
        java.util.List<SliderItem> withoutGallery = gallery(detail(2));
        assertEquals(1, withoutGallery.size());
        assertEquals("http://files.example/images/island.png", withoutGallery.get(0).getImageUrl());
    }

    @Test
    public void relatedAppTapOpensTheStore() {
        DetailActivity activity = detail(1);
        RecyclerView apps = activity.findViewById(R.id.recycler_view);
        assertEquals(3, apps.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until measured and laid out. measure(0, 0) passes
        // unspecified specs, and layout gives it 1000 by 400 pixels.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 400);

        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping the second related app opens its store page through a market URI.
        assertEquals("market://details?id=com.example.skins", store.getDataString());
    }

    @Test
    public void relatedAppsBindEveryPosition() {
        // One flag per fake app, set when the adapter asks that app for data. Returning null
        // checks only that binding reaches each position.
        boolean[] asked = new boolean[100];
        java.util.List<App> apps = new java.util.ArrayList<>();
        for (int i = 0; i < 100; i++) {
            int position = i;
            apps.add(() -> {
                asked[position] = true;
                return null;
            });
        }
        DetailActivity activity = detail(1);
        AppsAdapter adapter = new AppsAdapter(activity, apps);
        RecyclerView parent = activity.findViewById(R.id.recycler_view);
        // Binding the last two of 100 positions proves the adapter reads the app at that exact
        // position and not just the first few.
        for (int position = 98; position < 100; position++) {
            adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)), position);
            assertTrue(asked[position]);
        }
    }

    @Test
    public void splashOpensTheListWhenTheConfigCannotBeFetched() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the config fetch impossible. After one idle the splash must
        // go straight to the list and finish.
        shadowOf(network).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void installPopupLeadsToDownloadOrClosesOnConfirmation() {
        DetailActivity activity = detail(1);
        activity.download_click(activity.findViewById(R.id.button));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.chosen) + " Dragon Castle. "
                + activity.getString(R.string.want_to_install), ((TextView) popup.findViewById(R.id.map_name)).getText().toString());

        // Every draw leads on: nine in ten through the interstitial gate, a draw of 0 at once.
        for (int i = 0; i < 50; i++) {
            popup.findViewById(R.id.popup_btn).performClick();
            // Each click records a new start, and getNextStartedActivity consumes it. So every one
            // of the 50 rounds checks its own DownloadActivity start with item 1.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("item_id", -1));
        }
        // Leading on to the download also dismisses the popup.
        assertFalse(popup.isShowing());

        // Close asks first: "No" keeps the popup, "Yes" closes both.
        activity.download_click(null);
        popup.findViewById(R.id.popup_close).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        buttonWithText(warning.getWindow().getDecorView(), activity.getString(R.string.cancel_dialog_no)).performClick();
        // "No" closes only the warning.
        assertFalse(warning.isShowing());
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.popup_close).performClick();
        warning = ShadowDialog.getLatestDialog();
        // "Yes" closes both the warning and the popup.
        buttonWithText(warning.getWindow().getDecorView(), activity.getString(R.string.cancel_dialog_yes)).performClick();
        assertFalse(warning.isShowing());
        assertFalse(popup.isShowing());
    }

    @Test
    public void ratingIsSentAndTheButtonLocks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicReference<String> sent = new AtomicReference<>();
        server.createContext("/", exchange -> {
            // 204 sends no body. The path is stored only after the exchange closes, which is why
            // the test polls for it.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            sent.set(exchange.getRequestURI().toString());
        });
        server.start();
        DetailActivity activity = detail(1);
        // rate_url is swapped for the local server, and the item id and rating are appended to it.
        activity.rate_url = "http://localhost:" + server.getAddress().getPort() + "/rate/";
        Button rate = activity.findViewById(R.id.rate_btn);
        rate.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ((RatingBar) popup.findViewById(R.id.ratingBar)).setRating(4);

        popup.findViewById(R.id.rate_popup_btn).performClick();
        assertFalse(popup.isShowing());
        // Submitting locks the button with the counted text at once, before the request completes.
        assertEquals(activity.getString(R.string.vote_counted), rate.getText().toString());
        assertFalse(rate.isEnabled());
        assertEquals(activity.getString(R.string.vote_thanks), ShadowToast.getTextOfLatestToast());
        // Waits up to about five seconds for the request to arrive.
        for (int i = 0; i < 200 && sent.get() == null; i++) Thread.sleep(25);
        server.stop(0);
        // The rating travels as a float, so a setting of 4 arrives as 4.0.
        assertEquals("/rate/1?rating=4.0", sent.get());
    }

    @Test
    public void introSlideShowsItsLayoutAlsoWhenRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AppIntroSampleSlider.newInstance(R.layout.item_card), "slide").commitNow();
        // Recreation destroys the fragment and restores it from saved state. The restored slide
        // must still inflate the layout it was created with.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AppIntroSampleSlider slide = (AppIntroSampleSlider) controller.get().getSupportFragmentManager().findFragmentByTag("slide");
        assertNotNull(slide.getView().findViewById(R.id.title));
    }
}
