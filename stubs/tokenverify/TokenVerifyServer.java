// Stand-in for the SDK provider's token-verify server (sign-in, not rebuilt): on 127.0.0.1, an HTTPS
// POST with uid and ptoken gets new tokens for that uid; an empty ptoken gets state 0. Its certificate
// is a self-signed one for the token host, made by the JDK's keytool; while it runs, the JVM's HTTPS
// proxy is a tunnel to it and HTTPS trusts that certificate.
package tokenverify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenVerifyServer {
    private static final String HOST = "verify.sdk-provider.example";
    private static final char[] PASSWORD = "token-verify".toCharArray();
    private static SSLContext sslContext;

    private final HttpsServer server;
    private final ServerSocket tunnel;
    private SSLSocketFactory systemFactory;
    private volatile Map<String, String> lastRequest;

    public TokenVerifyServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 50, loopback);
    }

    /**
     * Starts the server and points the JVM's HTTPS proxy at its tunnel.
     *
     * @return the port the tunnel listens on
     */
    public int start() throws IOException {
        server.start();
        Thread accept = new Thread(this::acceptTunnels, "token-verify tunnel");
        accept.setDaemon(true);
        accept.start();
        systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext().getSocketFactory());
        int port = tunnel.getLocalPort();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One TLS context for the server and its clients: a key pair with a self-signed certificate
     * for HOST, made once by keytool.
     */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) {
            File keys = File.createTempFile("token-verify", ".p12");
            keys.delete();
            keys.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-validity", "7",
                        "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                        "-keystore", keys.getPath(), "-storepass", new String(PASSWORD))
                        .redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keys)) {
                    store.load(in, PASSWORD);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keyManagers.init(store, PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                trustManagers.init(store);
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                sslContext = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Thread connect = new Thread(() -> connect(client), "token-verify CONNECT");
                connect.setDaemon(true);
                connect.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * Answers a proxy CONNECT and then passes the bytes both ways between the client and the server.
     */
    private void connect(Socket client) {
        try (Socket clientSocket = client;
             Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = clientSocket.getInputStream();
            int last = 0;
            while (last != 0x0d0a0d0a) { // the CONNECT head ends with an empty line
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = last << 8 | b;
            }
            OutputStream out = clientSocket.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException e) {
                    // one side closed
                }
            });
            up.setDaemon(true);
            up.start();
            target.getInputStream().transferTo(out);
        } catch (IOException e) {
            // one side closed
        }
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
