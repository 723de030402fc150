/*
 * Tests the download, Next and final screens against a local HttpServer. A default ProxySelector
 * sends every request through that server, whatever host the URL names. The server answers each
 * path with the text "pack " plus the path, and answers 404 with no body when the path contains
 * "furniture"; that is the only way a download can fail. waitFor idles the main looper between
 * short sleeps, so callbacks that the background download posts get to run. Each test restores the
 * previous selector and stops the server afterwards.
 */
package com.cyvitro.mounts.mods.formcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrarex.dinomods.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Download, Next and the final screen, against a local HTTP server that stands in for the file host. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Started in serveFiles and stopped in stopServer, so each test gets its own server.
     */
    private HttpServer files;
    /**
     * The JVM-wide selector in place before the test, put back afterwards.
     */
    private ProxySelector previous;

    @Before
    public void serveFiles() throws IOException {
        // Port 0 lets the system pick a free port. The backlog of 0 uses the system default.
        files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/", exchange -> {
            // For a request to /mods/dinosaurs_behavior.mcpack the body is "pack
            // /mods/dinosaurs_behavior.mcpack", which the first test reads back from disk.
            byte[] body = ("pack " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            boolean missing = exchange.getRequestURI().getPath().contains("furniture");
            // A length of -1 sends no body at all, so the 404 branch writes nothing.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            if (!missing) exchange.getResponseBody().write(body);
            // Closing ends the exchange. Without it the client would wait for more of the
            // response.
            exchange.close();
        });
        files.start();
        // The catalogue names http://files.example/...: every request goes through the local server.
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The URI is ignored: every connection goes through the local server as an HTTP
                // proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, files.getAddress()));
            }

            // Failures are left to the client, which then sees the connection error itself.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void stopServer() {
        // Restored before the server stops, so later tests never route through a dead address.
        ProxySelector.setDefault(previous);
        files.stop(0);
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about five seconds, idling the main looper each
     * round. It then asserts the condition, so a timeout fails the test instead of passing
     * silently.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds and resumes a DownloadActivity for the given item id, the same extra the Next button
     * passes on.
     */
    static DownloadActivity download(int id) {
        return Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("item_id", id)).setup().get();
    }

    @Test
    public void downloadsEveryFileThenNextOpensTheFinalScreen() throws Exception {
        DownloadActivity activity = download(3);
        // The title shows the name with a second value in parentheses. For item 3 that value
        // prints as null.
        assertEquals("Dinosaurs (for null)", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A click with a null view starts the download and opens the progress popup.
        activity.onButtonClick(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloading), ((TextView) popup.findViewById(R.id.popup_text)).getText().toString());
        // The activity's downloaded flag flips once every file is on disk.
        waitFor(() -> activity.downloaded);

        // Files land in the app's own external Downloads folder, named by the last segment of the
        // URL path.
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("pack /mods/dinosaurs_behavior.mcpack",
                new String(Files.readAllBytes(new File(folder, "dinosaurs_behavior.mcpack").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "dinosaurs_resources.mcpack").isFile());
        assertEquals(activity.getString(R.string.downloaded), ((TextView) popup.findViewById(R.id.popup_text)).getText().toString());
        // Once everything is downloaded, the popup shows its button.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_btn).getVisibility());

        popup.findViewById(R.id.popup_btn).performClick();
        // The popup button starts FinalActivity and forwards the same item id, 3.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("item_id", -1));
    }

    @Test
    public void aFailedDownloadShowsTheErrorDialog() throws Exception {
        // Item 4's download is expected to fail. The server's only failure path is a URL
        // containing "furniture".
        DownloadActivity activity = download(4);
        activity.onButtonClick(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // A dialog newer than the progress popup means the error dialog was shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != popup);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // After a failure the progress popup never shows its Next button.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_btn).getVisibility());
    }

    @Test
    public void finalScreenOpensTheFilesOrExplainsThatNoAppCan() throws Exception {
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class, new Intent().putExtra("item_id", 3)).setup().get();
        // With activity checking on, a start that no installed activity resolves throws. So the
        // first click below takes the no-app path and shows a dialog.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.onButtonClick(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Registers a handler for ACTION_VIEW on content URIs of type application/mcpack, so the
        // second click can resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/mcpack");
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);

        activity.onButtonClick(null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/mcpack", open.getType());
        // Both files go out as separate view intents through the app's content provider, resources
        // first, then behavior.
        assertEquals("content://com.zalrarex.horror.mods.provider/downloads/dinosaurs_resources.mcpack", open.getDataString());
        assertEquals("content://com.zalrarex.horror.mods.provider/downloads/dinosaurs_behavior.mcpack",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // back_to_menu leads to the list screen.
        activity.back_to_menu(null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
