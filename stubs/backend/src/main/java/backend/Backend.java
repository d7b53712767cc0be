/*
 * Stand-in for the apps' servers (the video app's API, upload and IM hosts, and the audio app's API),
 * which are not in the tree. It serves them on this machine over HTTP, on one port with okhttp's
 * MockWebServer, whose dispatcher hands each request to a route; a websocket upgrade request on any
 * path goes to the listener given to socket() (the video app's IM socket). Its state is kept in memory,
 * seeded from seed.json beside it, and changed by what the apps send; every reply is computed from that
 * state and the request. VideoApi and AudioApi register the routes of each app, AwsApi those of the
 * Cognito and S3 endpoints that the video app's AWS clients reach.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {
    /** One request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        /** The file parts of a multipart body by field name; its text parts are in form. */
        public final Map<String, Part> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** A parameter from the form body, else from the query string. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A file part of a multipart body. */
    public static class Part {
        public String filename;
        public byte[] bytes;
    }

    /** One reply. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response text(String contentType, String text) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final JsonObject state;
    private final MockWebServer server = new MockWebServer();
    private WebSocketListener socket;

    public Backend() {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        state = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        VideoApi.register(this);
        AudioApi.register(this);
        AwsApi.register(this);
    }

    /** The in-memory state, seeded from seed.json; handlers read and change it under the lock of this object. */
    public JsonObject state() {
        return state;
    }

    /** Registers a handler for a path; a path ending in "/" also takes every path below it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Takes the websocket upgrade requests, on whatever path they come. */
    public void socket(WebSocketListener listener) {
        socket = listener;
    }

    public Backend start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // MockWebServer queues each request before dispatching it; taking it here keeps that
                // queue from growing for as long as the stand-in runs.
                server.takeRequest();
                return serve(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public int port() {
        return server.getPort();
    }

    /** The address the apps' host setting points at. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Handler find(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if (prefix.endsWith("/") && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private MockResponse serve(RecordedRequest exchange) {
        if (socket != null && "websocket".equalsIgnoreCase(exchange.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(socket);
        }
        Request request = new Request();
        request.method = exchange.getMethod();
        request.path = exchange.getRequestUrl().encodedPath();
        parseQuery(exchange.getRequestUrl().encodedQuery(), request.query);
        request.headers.putAll(exchange.getHeaders().toMultimap());
        request.body = exchange.getBody().readByteArray();
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.form);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String cookie = request.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        Response response;
        Handler handler = find(request.path);
        try {
            if (handler == null) {
                response = Response.text("text/plain", "no such path: " + request.path);
                response.status = 404;
            } else {
                synchronized (this) {
                    response = handler.handle(request);
                }
            }
        } catch (RuntimeException | IOException e) {
            response = Response.text("text/plain", String.valueOf(e));
            response.status = 500;
        }
        MockResponse reply = new MockResponse().setResponseCode(response.status)
                .setHeader("Content-Type", response.contentType).setBody(new Buffer().write(response.body));
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            reply.addHeader(h.getKey(), h.getValue());
        }
        return reply;
    }

    /** Splits a multipart/form-data body into request.form (text parts) and request.files (file parts). */
    static void parseMultipart(Request request, String boundary) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int head = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, head);
            int blank = text.indexOf("\r\n\r\n", head);
            if (next < 0 || blank < 0 || blank > next) {
                break;
            }
            String headers = text.substring(head, blank);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] bytes = Arrays.copyOfRange(request.body, blank + 4, next);
            if (filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.bytes = bytes;
                request.files.put(name, part);
            } else if (name != null) {
                request.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        return at < 0 ? null : headers.substring(at + name.length() + 4, headers.indexOf('"', at + name.length() + 4));
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Starts the stand-in: {@code Backend [port]} (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend().start(port);
        System.out.println("backend stand-in listening on http://" + backend.host() + "/");
    }
}
