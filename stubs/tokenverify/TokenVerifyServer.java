// Stand-in for the SDK provider's token-verify server (sign-in, not rebuilt): on 127.0.0.1, a POST
// with uid and ptoken gets new tokens for that uid; an empty ptoken gets state 0.
package tokenverify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenVerifyServer {
    private final HttpServer server;
    private volatile Map<String, String> lastRequest;

    public TokenVerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server and points the JVM's plain-HTTP proxy at it.
     *
     * @return the port it listens on
     */
    public int start() {
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * The form fields of the last request.
     */
    public Map<String, String> getLastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        lastRequest = form;
        String answer;
        try {
            answer = answer(form).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        String ptoken = form.get("ptoken");
        JSONObject answer = new JSONObject();
        if (ptoken == null || ptoken.isEmpty() || uid == null || uid.isEmpty()) {
            return answer.put("state", 0).put("msg", "uid and ptoken are required");
        }
        JSONObject data = new JSONObject()
                .put("token", UUID.randomUUID().toString())
                .put("access_token", UUID.randomUUID().toString())
                .put("puid", uid);
        return answer.put("state", 1).put("data", data);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        Map<String, String> form = new HashMap<>();
        for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
