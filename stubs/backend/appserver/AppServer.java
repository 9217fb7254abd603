/*
 * Stands in for the app's server (its three .php endpoints): okhttp's MockWebServer over HTTPS on
 * port 443, for the tests and the start example. start() has the JVM trust its certificate.
 */
package appserver;

import java.io.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer extends Dispatcher implements Closeable {
    public record Upload(String address, String token, Map<String, String> fields, byte[] photo, String lot,
                         String answerToken) {
    }

    public final MockWebServer server = new MockWebServer();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final byte[] jwtKey = UUID.randomUUID().toString().getBytes(UTF_8);
    private final AtomicInteger lots = new AtomicInteger(1000);

    public static AppServer start() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("cms.example").addSubjectAlternativeName("demo.example").build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("app-server", certificate.certificate());
        File trustStore = File.createTempFile("app-server", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "app-server".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "app-server");
        AppServer app = new AppServer();
        app.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        app.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        app.server.setDispatcher(app);
        app.server.start(443);
        return app;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/app/common_services/zoom_service.php"))
            return zoomToken(HttpUrl.get("https://form/?" + request.getBody().readUtf8()));
        if (path.equals("/apps/sheets_app/images_file.php?action=multiple_images")
                || path.equals("/application/upload_sheets.php?action=multiple_images"))
            return upload(request);
        return new MockResponse().setResponseCode(404);
    }

    /** A JWT (HS256 with this server's key) that names the account. */
    private MockResponse zoomToken(HttpUrl form) {
        String account = form.queryParameter("account_id");
        if (!"online_session_detail".equals(form.queryParameter("action")) || account == null || account.isEmpty())
            return failure("No online session for this account");
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + base64(("{\"account_id\":"
                + JSONObject.quote(account) + ",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return json("{\"status\":\"success\",\"jwt_token\":\"" + unsigned + "." + base64(mac.doFinal(unsigned.getBytes(UTF_8))) + "\"}");
        } catch (Exception e) {
            return failure(e.toString());
        }
    }

    /** Stores the multipart form's photo; sheet 1 opens a new paper lot, the others keep the one they send. */
    private MockResponse upload(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        byte[] photo = null;
        String type = String.valueOf(request.getHeader("Content-Type"));
        String body = request.getBody().readString(ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part);
            if (start < 0 || !matcher.find() || matcher.start() > start)
                continue;
            String value = part.substring(start + 4, part.length() - 2);
            if (matcher.group(1).equals("photo"))
                photo = value.getBytes(ISO_8859_1);
            else
                fields.put(matcher.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        if (photo == null)
            return failure("No photo was sent");
        String lot = "1".equals(fields.get("sheet_no")) ? "LOT" + lots.incrementAndGet() : fields.get("paper_lot_id");
        String token = UUID.randomUUID().toString();
        uploads.add(new Upload(request.getHeader("Host") + request.getPath(), request.getHeader("token"), fields, photo, lot, token));
        return json("{\"status\":\"success\",\"paper_lot_id\":" + JSONObject.quote(lot) + "}").addHeader("token", token);
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static MockResponse failure(String message) {
        return json("{\"status\":\"failure\",\"message\":" + JSONObject.quote(message) + "}");
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
