// Stand-in for the sign-in server, not part of the app (a sign-in service is not rebuilt): HTTPS on
// localhost with the self-signed certificate for localhost in stubs/signin.p12. POST /login with
// {"pin", "code", "userGuid", "googleID"} answers 200 with {"api_expiry", "config", "display_string"}
// when "pin" is "code" followed by one of the PINs it was started with, 401 when it is not, and 400
// when the body is not that JSON with a user GUID; any other path answers a plain text page.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final int apiExpiryHours;
    private final List<String> pins;
    /** The body of the last POST to /login. */
    public volatile String lastRequest;

    public SignInServer(final int apiExpiryHours, final String... pins) throws Exception {
        this.apiExpiryHours = apiExpiryHours;
        this.pins = Arrays.asList(pins);
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/signin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public String loginUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/login";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer = "Sign-in server\n";
        if (exchange.getRequestURI().getPath().equals("/login")) {
            lastRequest = body;
            try {
                final JSONObject request = new JSONObject(body);
                final String pin = request.getString("pin");
                final String code = request.getString("code");
                request.getString("googleID");
                if (request.getString("userGuid").isEmpty()) {
                    throw new JSONException("no user GUID");
                }
                if (pin.startsWith(code) && pins.contains(pin.substring(code.length()))) {
                    answer = new JSONObject()
                            .put("api_expiry", apiExpiryHours)
                            .put("config", "client\ndev tun\nproto tcp\nremote localhost " + server.getAddress().getPort() + "\nauth-user-pass\n")
                            .put("display_string", "Signed in with PIN " + pin.substring(code.length()))
                            .toString();
                } else {
                    status = 401;
                    answer = "{\"error\": \"invalid pin\"}";
                }
            } catch (final JSONException e) {
                status = 400;
                answer = "{\"error\": \"bad request\"}";
            }
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
