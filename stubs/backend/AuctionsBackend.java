// A STAND-IN for the auctions REST backend (the auctions module's requests, package
// com.taldavel.android.auctions.webservice), NOT the real server. It serves one running auction
// (id 1, started a day ago, ending in two days) with three products, and keeps in memory the
// bidders that register and the bids they place. Its links and actions are URLs on itself. Only
// JDK 17 classes are used. The app finds it through the system property auctions.host:
//     AuctionsBackend a = AuctionsBackend.start(0); System.setProperty("auctions.host", a.baseUrl()); ... a.stop();
// A registration stays unverified until verify(email), which stands for the bidder following
// the link of the confirmation email; bids from an unverified bidder are refused. Requests other
// than images must carry the auction token that the configuration gives (TOKEN).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuctionsBackend {

    public static final String API = "/api";
    private static final long HOUR = 3600_000L;
    private static final String NOT_VERIFIED = "This device is not verified yet";
    /** The auction's token, as the configuration's auction module gives it to the app. */
    public static final String TOKEN = "stand-in-auction-token";

    private static final class Bidder {
        final int id;
        final String uuid = UUID.randomUUID().toString();
        final String firstName, lastName, email, createdAt;
        boolean verified;

        Bidder(int id, String firstName, String lastName, String email, String createdAt) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.createdAt = createdAt;
        }
    }

    private static final class Bid {
        final int id, bidderId;
        final double price;
        final String createdAt;

        Bid(int id, int bidderId, double price, String createdAt) {
            this.id = id;
            this.bidderId = bidderId;
            this.price = price;
            this.createdAt = createdAt;
        }
    }

    private static final class Product {
        final int id;
        final String name, description, website;
        final double startPrice, increment;
        final String[] images;
        final List<Bid> bids = new ArrayList<>();

        Product(int id, String name, String description, double startPrice, double increment, String... images) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.website = "https://auctions.example.org/items/" + id;
            this.startPrice = startPrice;
            this.increment = increment;
            this.images = images;
        }

        double currentPrice() {
            return bids.isEmpty() ? startPrice : bids.get(bids.size() - 1).price;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final long now = System.currentTimeMillis();
    private final List<Bidder> bidders = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private int lastBidId;

    private AuctionsBackend(HttpServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "auctions-backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);

        products.add(new Product(1, "Signed keynote book",
                "The opening keynote's book, signed by its author.", 20, 5, "book_cover", "book_back"));
        products.add(new Product(2, "Weekend for two at the lake",
                "Two nights at the lakeside inn, breakfast included.", 800, 50, "lake"));
        products.add(new Product(3, "Coffee with the speakers",
                "Half an hour with the speakers of your choice.", 15, 1));
        // Someone else already bids on the weekend.
        Bidder other = register("Dana", "Early", "dana@example.org");
        other.verified = true;
        bid(products.get(1), other, 950);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static AuctionsBackend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AuctionsBackend backend = new AuctionsBackend(server);
            // Started from a daemon thread, so that the server's dispatcher is a daemon too.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return backend;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("AuctionsBackend: cannot start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The auctions.host value: http://127.0.0.1:port/api */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    /** The uuid of the latest registration with this email, or null. */
    public synchronized String uuidOf(String email) {
        Bidder bidder = bidderByEmail(email);
        return bidder == null ? null : bidder.uuid;
    }

    /** The bidder follows the link of the confirmation email. */
    public synchronized void verify(String email) {
        bidderByEmail(email).verified = true;
    }

    public synchronized double currentPrice(int productId) {
        return product(productId).currentPrice();
    }

    /** The email of the product's last bidder, or null. */
    public synchronized String lastBidderEmail(int productId) {
        List<Bid> bids = product(productId).bids;
        if (bids.isEmpty()) return null;
        int bidderId = bids.get(bids.size() - 1).bidderId;
        for (Bidder b : bidders) if (b.id == bidderId) return b.email;
        return null;
    }

    /** The registered bidder with this email bids, as from another phone. */
    public synchronized void bid(String email, int productId, double price) {
        bid(product(productId), bidderByEmail(email), price);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rest = path.startsWith(API + "/") ? path.substring(API.length() + 1).replaceAll("/+$", "") : "";
            Matcher m;
            if ((m = match("files/([a-z_]+)\\.png", rest)).matches()) {
                send(ex, 200, "image/png", EventsBackend.png(120, 90, 0x404040 | (m.group(1).hashCode() & 0xbfbfbf)));
            } else if (!("Token token=" + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, message("unknown auction token"));
            } else if (!rest.startsWith("auctions/1")) {
                send(ex, 404, message("no auction at " + path));
            } else if (method.equals("GET") && rest.equals("auctions/1")) {
                send(ex, 200, auctionJson());
            } else if (method.equals("GET") && rest.equals("auctions/1/products")) {
                StringBuilder sb = new StringBuilder("[");
                for (Product p : products) sb.append(sb.length() > 1 ? "," : "").append(productJson(p));
                send(ex, 200, sb.append(']').toString());
            } else if (method.equals("GET") && (m = match("auctions/1/products/(\\d+)", rest)).matches() && product(m) != null) {
                send(ex, 200, productJson(product(m)));
            } else if (method.equals("GET") && (m = match("auctions/1/products/(\\d+)/bids", rest)).matches() && product(m) != null) {
                StringBuilder sb = new StringBuilder("[");
                for (Bid b : product(m).bids) sb.append(sb.length() > 1 ? "," : "").append(bidJson(b));
                send(ex, 200, sb.append(']').toString());
            } else if (method.equals("POST") && (m = match("auctions/1/products/(\\d+)/bids", rest)).matches() && product(m) != null) {
                placeBid(ex, product(m), field(body, "uuid"), field(body, "price"));
            } else if (method.equals("POST") && rest.equals("auctions/1/registrations")) {
                Bidder b = register(field(body, "first_name"), field(body, "last_name"), field(body, "email"));
                send(ex, 201, registrationJson(b));
            } else if (method.equals("GET") && (m = match("auctions/1/registrations/([^/]+)/verify", rest)).matches()
                    && bidderByUuid(m.group(1)) != null) {
                send(ex, 200, registrationJson(bidderByUuid(m.group(1))));
            } else {
                send(ex, 404, message("nothing at " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, message("stand-in error: " + e));
        } finally {
            ex.close();
        }
    }

    private void placeBid(HttpExchange ex, Product product, String uuid, String price) throws IOException {
        Bidder bidder = bidderByUuid(uuid);
        if (bidder == null) {
            send(ex, 404, message("Unknown bidder"));
        } else if (!bidder.verified) {
            send(ex, 403, message(NOT_VERIFIED));
        } else if (price == null || Double.parseDouble(price) < product.currentPrice() + product.increment) {
            send(ex, 422, message("The bid must be at least the current price plus the increment"));
        } else {
            send(ex, 201, bidJson(bid(product, bidder, Double.parseDouble(price))));
        }
    }

    private Bidder register(String firstName, String lastName, String email) {
        Bidder bidder = new Bidder(bidders.size() + 1, firstName, lastName, email, date(System.currentTimeMillis()));
        bidders.add(bidder);
        return bidder;
    }

    private Bid bid(Product product, Bidder bidder, double price) {
        Bid bid = new Bid(++lastBidId, bidder.id, price, date(System.currentTimeMillis()));
        product.bids.add(bid);
        return bid;
    }

    private Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    private Product product(Matcher m) {
        return product(Integer.parseInt(m.group(1)));
    }

    private Bidder bidderByUuid(String uuid) {
        for (Bidder b : bidders) if (b.uuid.equals(uuid)) return b;
        return null;
    }

    private Bidder bidderByEmail(String email) {
        Bidder found = null;
        for (Bidder b : bidders) if (b.email.equals(email)) found = b;
        return found;
    }

    private String auctionJson() {
        String self = baseUrl() + "/auctions/1";
        return "{\"id\":1,\"name\":\"Stand-in Summit charity auction\","
                + "\"description\":\"Bid on items given by our speakers and sponsors; all proceeds go to the food bank.\","
                + "\"starts_at\":" + json(date(now - 24 * HOUR)) + ",\"ends_at\":" + json(date(now + 53 * HOUR))
                + ",\"links\":{\"self\":" + json(self) + ",\"products\":" + json(self + "/products") + "}"
                + ",\"actions\":{\"register\":{\"method\":\"POST\",\"path\":" + json(self + "/registrations") + "}}}";
    }

    private String productJson(Product p) {
        String self = baseUrl() + "/auctions/1/products/" + p.id;
        StringBuilder images = new StringBuilder("[");
        for (String image : p.images) {
            String url = baseUrl() + "/files/" + image;
            images.append(images.length() > 1 ? "," : "").append("{\"original_url\":").append(json(url + ".png"))
                    .append(",\"square_url\":").append(json(url + "_square.png"))
                    .append(",\"thumb_url\":").append(json(url + "_thumb.png")).append('}');
        }
        return "{\"id\":" + p.id + ",\"name\":" + json(p.name) + ",\"description\":" + json(p.description)
                + ",\"website\":" + json(p.website) + ",\"start_price\":" + p.startPrice
                + ",\"bid_increment\":" + p.increment + ",\"current_price\":" + p.currentPrice()
                + ",\"bids_count\":" + p.bids.size()
                + ",\"last_bid\":" + (p.bids.isEmpty() ? "null" : bidJson(p.bids.get(p.bids.size() - 1)))
                + ",\"images\":" + images.append(']')
                + ",\"links\":{\"self\":" + json(self) + ",\"bids\":" + json(self + "/bids") + "}"
                + ",\"actions\":{\"bid\":{\"method\":\"POST\",\"path\":" + json(self + "/bids") + "}}}";
    }

    private static String bidJson(Bid b) {
        return "{\"id\":" + b.id + ",\"bidder_id\":" + b.bidderId + ",\"price\":"
                + json(String.format(Locale.ROOT, "%.2f", b.price)) + ",\"created_at\":" + json(b.createdAt) + "}";
    }

    private static String registrationJson(Bidder b) {
        return "{\"id\":" + b.id + ",\"uuid\":" + json(b.uuid) + ",\"first_name\":" + json(b.firstName)
                + ",\"last_name\":" + json(b.lastName) + ",\"email\":" + json(b.email)
                + ",\"verified\":" + b.verified + ",\"created_at\":" + json(b.createdAt) + "}";
    }

    /** A string field of a flat JSON object (the app's request bodies), or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static Matcher match(String regex, String text) {
        return Pattern.compile(regex).matcher(text);
    }

    /** The auctions API's date form: 2027-02-17T09:00:00.000+0000 */
    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String message(String text) {
        return "{\"message\":" + json(text) + "}";
    }

    private static String json(String s) {
        return s == null ? "null" : EventsBackend.json(s);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
