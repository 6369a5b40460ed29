package com.lorrilix.nexgtv;

import android.content.Context;
import android.os.Looper;

import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Lets Volley's and Picasso's threads answer: runs the main looper until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper for about the given time, letting posted delays and HTTP replies through. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one round, even when millis is 0 or negative.
        do {
            // Each round moves the looper's clock 50 ms ahead, then sleeps 50 ms of real time so
            // replies on other threads can be posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for at most about twenty seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 400 rounds, each 50 ms on the looper plus a 50 ms real sleep, make about twenty seconds.
        // On timeout this returns false instead of throwing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked right after each idle, so work that was just posted counts
            // before any sleep.
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** The API stand-in, started once for the whole run. */
    public static ApiServer server() {
        try {
            // post builds its URL with this same port, so the two must stay equal.
            return ApiServer.start(8089);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs this device in with the registered VC id 100200300402 through the stand-in, and stores
     * the session and profile as the OTP screen does. Returns the session id.
     */
    public static String signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String device = AppUtils.getDeviceId(context) + "_DEN";
        // Registering comes first because its session authorises the posts below.
        String session = register();
        // Each test's device is a new one: the shared test account takes them all.
        server().setDeviceLimit("100200300402", Integer.MAX_VALUE);
        // lastOtp is read only after check_vc_id has been posted for this VC id and device.
        post("check_vc_id", session, "vcnumber", "100200300402", "device_id", device);
        String profile = post("densigup", session, "vcnumber", "100200300402", "device_id", device,
                "otp", server().lastOtp("100200300402"));
        AppSharedPrefrence.putCount(context, "first_time", 2);
        AppSharedPrefrence.putString(context, PREF_KEY.VC_ID, "100200300402");
        AppSharedPrefrence.putString(context, PREF_KEY.USER_PROFILE_INFO, profile);
        return session;
    }

    /** Registers this device with the stand-in and stores the session as the splash does. Returns the session id. */
    public static String register() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sent with no session. A reply without result.sessionId throws a JSONException here.
        String session = new JSONObject(post("densigup", null, "device_id", AppUtils.getDeviceId(context) + "_DEN",
                "device_model", "robolectric")).getJSONObject("result").getString("sessionId");
        AppSharedPrefrence.putString(context, PREF_KEY.OTP_SESSION_ID, session);
        return session;
    }

    /** Posts a form to the stand-in the way ApiCall does, and returns the reply's body. */
    public static String post(String path, String session, String... pairs) throws Exception {
        server();
        StringBuilder form = new StringBuilder();
        // Pairs are read as name, value; an odd count throws on the last name. Only values are
        // URL-encoded.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (session != null) {
            // The session goes into the header as it is, with no scheme in front.
            connection.setRequestProperty("authorization", session);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, so a failed call fails the caller
        // instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
