// A STAND-IN for Amazon SNS (Simple Notification Service), NOT the real service. It answers the
// two actions that the app's push registration sends (task/RegisterForGCMTask, through the real
// aws-java-sdk-sns client): CreatePlatformEndpoint and Subscribe, in SNS's query protocol (a form
// POST) and SNS's XML replies, and records each call with its parameters. Any other action gets
// SNS's InvalidAction error. Signatures and credentials are not checked. Only JDK 17 classes are
// used. The app's SNS client goes to it through the system property sns.endpoint:
//     SnsBackend sns = SnsBackend.start(0); System.setProperty("sns.endpoint", sns.baseUrl()); ... sns.stop();
// Alone: java stubs/backend/SnsBackend.java [port, default 8390]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SnsBackend {

    public static final int DEFAULT_PORT = 8390;
    private static final String NS = "http://sns.amazonaws.com/doc/2010-03-31/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> recorded = new ArrayList<>();
    /** Endpoint ARN by platform application ARN + token: SNS gives the same token the same endpoint. */
    private final Map<String, String> endpoints = new LinkedHashMap<>();

    private SnsBackend(HttpServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sns-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static SnsBackend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            SnsBackend backend = new SnsBackend(server);
            // Started from a daemon thread, so the dispatcher is a daemon too and does not keep
            // a test's JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("SnsBackend: cannot start on port " + port, e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The value for sns.endpoint: http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The calls received so far, each its form parameters (Action first). */
    public List<Map<String, String>> recorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = form(query == null ? body : query + "&" + body);
            String action = params.getOrDefault("Action", "");
            synchronized (recorded) {
                recorded.add(params);
            }
            System.out.println("SnsBackend: recorded " + params);
            switch (action) {
                case "CreatePlatformEndpoint": {
                    String app = params.get("PlatformApplicationArn");
                    String token = params.get("Token");
                    if (app == null || !app.matches("arn:aws:sns:[^:]+:\\d+:app/[^/]+/.+") || token == null || token.isEmpty()) {
                        error(ex, "InvalidParameter", "Invalid parameter: " + (token == null || token.isEmpty() ? "Token" : "PlatformApplicationArn"));
                        return;
                    }
                    String arn;
                    synchronized (endpoints) {
                        arn = endpoints.computeIfAbsent(app + " " + token,
                                k -> app.replace(":app/", ":endpoint/") + "/" + UUID.nameUUIDFromBytes(k.getBytes(StandardCharsets.UTF_8)));
                    }
                    reply(ex, action, "<EndpointArn>" + arn + "</EndpointArn>");
                    return;
                }
                case "Subscribe": {
                    String topic = params.get("TopicArn");
                    String protocol = params.get("Protocol");
                    String endpoint = params.get("Endpoint");
                    boolean known;
                    synchronized (endpoints) {
                        known = endpoints.containsValue(endpoint);
                    }
                    if (topic == null || !topic.matches("arn:aws:sns:[^:]+:\\d+:[A-Za-z0-9_-]+")) {
                        error(ex, "InvalidParameter", "Invalid parameter: TopicArn");
                    } else if (!"application".equals(protocol) || !known) {
                        error(ex, "InvalidParameter", "Invalid parameter: " + (known ? "Protocol" : "Endpoint"));
                    } else {
                        reply(ex, action, "<SubscriptionArn>" + topic + ":" + UUID.randomUUID() + "</SubscriptionArn>");
                    }
                    return;
                }
                default:
                    error(ex, "InvalidAction", "The action " + action + " is not valid for this web service.");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
        return params;
    }

    private static void reply(HttpExchange ex, String action, String result) throws IOException {
        send(ex, 200, "<" + action + "Response xmlns=\"" + NS + "\"><" + action + "Result>" + result + "</" + action
                + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></"
                + action + "Response>");
    }

    private static void error(HttpExchange ex, String code, String message) throws IOException {
        send(ex, 400, "<ErrorResponse xmlns=\"" + NS + "\"><Error><Type>Sender</Type><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error><RequestId>" + UUID.randomUUID()
                + "</RequestId></ErrorResponse>");
    }

    private static void send(HttpExchange ex, int code, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        SnsBackend sns = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SnsBackend (stand-in, not Amazon SNS) on " + sns.baseUrl());
        Thread.currentThread().join();
    }
}
