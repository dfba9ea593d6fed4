package com.dravirex.freshimpro;

import static org.robolectric.Shadows.shadowOf;

import Utils.AppConstants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import stub.ApiStub;

/**
 * The stand-in servers as the tests and the start see them: the web API stand-in in this JVM, the
 * app's URLs pointed at it, and the XMPP address (Prosody, started by stubs/prosody/start.sh) set
 * to this machine.
 */
public final class Servers {
    static final String APP_PREFIX = "http://app.example/whatsappclone/public/";
    private static ApiStub api;

    private Servers() {
    }

    /**
     * Starts the web API stand-in once and points the app at this machine; forgets the local
     * broadcast receivers of earlier tests (its single instance outlives a test).
     */
    public static synchronized ApiStub start() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        if (api == null) {
            api = ApiStub.start(0);
        }
        String local = "http://127.0.0.1:" + api.port() + "/whatsappclone/public/";
        for (Field field : AppConstants.class.getFields()) {
            if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                String value = (String) field.get(null);
                value = value == null ? null : value.replaceFirst("^https:", "http:"); // the stand-in is plain http
                if (value != null && value.startsWith(APP_PREFIX)) {
                    field.set(null, local + value.substring(APP_PREFIX.length()));
                }
            }
        }
        if (System.getProperty("xmpp.host") == null) {
            System.setProperty("xmpp.host", "127.0.0.1");
        }
        return api;
    }

    /** POSTs a form to the stand-in (path under api/ etc.) with the api-token header (after start()). */
    public static JSONObject post(String path, String apiToken, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api.port()
                + "/whatsappclone/public/" + path).openConnection();
        c.setDoOutput(keyValues.length > 0);
        if (apiToken != null) {
            c.setRequestProperty("api-token", apiToken);
        }
        if (keyValues.length > 0) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return reply(c);
    }

    /** Uploads a small PNG as the user's profile photo, the multipart part "photo" (after start()). */
    public static JSONObject uploadProfilePhoto(String apiToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api.port()
                + "/whatsappclone/public/api/user/update-profile-photo").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("api-token", apiToken);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--part\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"me.png\"\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        return reply(c);
    }

    private static JSONObject reply(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers and verifies a user named name; returns {id, api_token}. */
    public static String[] signUp(String username, String name) throws Exception {
        String code = post("api/auth/register", null, "username", username).getString("verification_code");
        JSONObject verified = post("api/auth/verify", null, "username", username, "verification_code", code,
                "push_token", "push-" + username);
        String[] user = {verified.getString("id"), verified.getString("api_token")};
        post("api/user/change-name", user[1], "name", name);
        return user;
    }

    /** Signs the app up as a new user, with the preferences that sign-up stores. */
    public static String[] signIn(Context context, String username, String name) throws Exception {
        String[] user = signUp(username, name);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("api_id", user[1])
                .putString("id", user[0]).putString("phone_number", username)
                .putString("remgistration_id", "push-" + username).commit();
        return user;
    }

    /** The other phone: an XMPP client logged in as the given user id. */
    public static XMPPTCPConnection xmpp(String userId) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.getInteger("xmpp.port", 5222), AppConstants.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login("whatsappclone_" + userId, "<xmpp-password>", "test");
        return connection;
    }

    /** Waits until a picture fetched from a URL (not a resource) shows in the view. */
    public static void idleUntilPictureLoads(ImageView image) throws InterruptedException {
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }
}
