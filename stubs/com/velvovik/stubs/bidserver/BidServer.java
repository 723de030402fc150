/*
 * Stand-in for the exchange's bid server: the OpenRTB 2.5 ad server that the exchange adapter
 * (network 8, com.velvovik.adapters.ExchangeAdapter) asks for bids at its configured "endpoint".
 * Not the real service: a plain HTTP server on this machine's loopback address. Each bid request
 * (POST /openrtb2/auction) gets one bid at this server's price when that price is above the
 * impression's bidfloor, else HTTP 204 (no bid). The bid's adm is a small HTML page, or a VAST
 * document when the impression asks for video; its nurl, lurl and burl point back here (/win,
 * /loss, /imp) with the standard auction macros in them, and every notice received is recorded.
 */
package com.velvovik.stubs.bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BidServer {

    public static final String AUCTION_PATH = "/openrtb2/auction";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final double price;
    private final AtomicInteger counter = new AtomicInteger();
    private final List<String> notices = new ArrayList<>();

    /**
     * @param port  0 for any free port
     * @param price the CPM (USD) of every bid
     */
    public BidServer(int port, double price) throws IOException {
        this.price = price;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(AUCTION_PATH, this::auction);
        server.createContext("/win", this::notice);
        server.createContext("/loss", this::notice);
        server.createContext("/imp", this::notice);
        server.createContext("/landing", exchange -> send(exchange, 200, "text/html",
                "<html><body>Stand-in advertiser page</body></html>"));
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The URL to set as the adapter's "endpoint". */
    public String endpoint() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort()
                + AUCTION_PATH;
    }

    /** Path and query of each notice received, in arrival order, e.g. "/win?auction=...". */
    public List<String> notices() {
        synchronized (notices) {
            return new ArrayList<>(notices);
        }
    }

    private void notice(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        synchronized (notices) {
            notices.add(uri);
        }
        System.out.println("BidServer notice: " + uri);
        send(exchange, 200, "text/plain", "");
    }

    private void auction(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONObject response;
        try (InputStream in = exchange.getRequestBody()) {
            response = answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)),
                    base);
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "Invalid bid request: " + e.getMessage());
            return;
        }
        if (response == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, "application/json", response.toString());
    }

    /** The bid response for a request, or null for no bid. */
    private JSONObject answer(JSONObject request, String base) throws JSONException {
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        if (price <= imp.optDouble("bidfloor", 0.0)) {
            return null;
        }
        int n = counter.incrementAndGet();
        boolean video = imp.has("video");
        int w = 320;
        int h = 50;
        JSONObject sized = video ? imp.getJSONObject("video") : imp.optJSONObject("banner");
        if (sized != null && sized.has("format")) {
            sized = sized.getJSONArray("format").getJSONObject(0);
        }
        if (sized != null) {
            w = sized.optInt("w", w);
            h = sized.optInt("h", h);
        }
        String adm = video ? vast(base, n) : html(base, w, h);
        String common = "auction=${AUCTION_ID}&bid=${AUCTION_BID_ID}&imp=${AUCTION_IMP_ID}"
                + "&seat=${AUCTION_SEAT_ID}&ad=${AUCTION_AD_ID}&cur=${AUCTION_CURRENCY}";
        JSONObject bid = new JSONObject()
                .put("id", "bid-" + n)
                .put("impid", imp.optString("id", "1"))
                .put("price", price)
                .put("adid", "ad-" + n)
                .put("crid", "creative-" + n)
                .put("w", w)
                .put("h", h)
                .put("adm", adm)
                .put("nurl", base + "/win?" + common + "&price=${AUCTION_PRICE}"
                        + "&min=${AUCTION_MIN_TO_WIN}")
                .put("lurl", base + "/loss?" + common + "&reason=${AUCTION_LOSS}"
                        + "&price=${AUCTION_PRICE}&min=${AUCTION_MINIMUM_BID_TO_WIN}")
                .put("burl", base + "/imp?" + common + "&price=${AUCTION_PRICE}");
        return new JSONObject()
                .put("id", request.optString("id"))
                .put("bidid", "response-" + n)
                .put("cur", "USD")
                .put("seatbid", new JSONArray().put(new JSONObject()
                        .put("seat", "stand-in-seat")
                        .put("bid", new JSONArray().put(bid))));
    }

    private static String html(String base, int w, int h) {
        return "<html><body style=\"margin:0\"><a href=\"" + base + "/landing\">"
                + "<div style=\"width:" + w + "px;height:" + h + "px;background:#1565c0;"
                + "color:#fff;font:16px sans-serif;display:flex;align-items:center;"
                + "justify-content:center\">Stand-in ad ${AUCTION_PRICE} USD</div></a></body></html>";
    }

    private static String vast(String base, int n) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"3.0\"><Ad id=\"ad-" + n + "\"><InLine>"
                + "<AdSystem>BidServer stand-in</AdSystem><AdTitle>Stand-in video</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/landing]]></ClickThrough>"
                + "</VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + base + "/media/video-" + n + ".mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static void send(HttpExchange exchange, int code, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: BidServer PORT [PRICE]; prints the endpoint, then each notice received. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        double price = args.length > 1 ? Double.parseDouble(args[1]) : 2.0;
        BidServer server = new BidServer(port, price);
        server.start();
        System.out.println("BidServer endpoint: " + server.endpoint());
    }
}
