package com.evriza.photoflow.http.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evriza.photoflow.config.AppConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a request to the PhotoFlow server as a UTF-8 form and returns its JSON reply; shared by
 * the http threads.
 */
public class HttpPost {

    /**
     * Posts the fields (null values as "") to AppConstants.SERVER_URL + name and returns the parsed
     * reply; throws on any failure (unreachable server, HTTP status other than 200, a reply that isn't JSON).
     */
    public static JSONObject post(String name, Map<String, String> fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Adds a separator before every pair but the first: {a=1, b=2} gives "a=1&b=2".
            if (form.length() > 0) {
                form.append('&');
            }
            // A space in a value becomes "+", and "&" or "=" becomes %26 or %3D, so a value can't
            // split the form.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        // The fixed-length mode below needs the exact byte count of what is written.
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        // SERVER_URL is read on every call, so reassigning it affects the next request. The name
        // is appended as it is, with no separator.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.SERVER_URL + name).openConnection();
        try {
            // Connecting gives up after 5 s and each read after 15 s; either one throws out of
            // post.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length and streams the body rather than buffering it, which keeps
            // large Base64 pictures out of a second copy.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Sends the request. Any status but 200, including other 2xx codes, throws.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + name);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares. Text that isn't a JSON object
            // throws JSONException.
            return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs on success and on every failure.
            connection.disconnect();
        }
    }

    /** Posts and reads the reply's "success" and "result"; a failure becomes success false with its reason. */
    public static GetResponse postForResponse(String name, Map<String, String> fields) {
        try {
            JSONObject reply = post(name, fields);
            // A missing "success" throws and becomes a failure; a missing "result" becomes "".
            return new GetResponse(reply.getBoolean("success"), reply.optString("result", ""));
        } catch (Exception e) {
            return new GetResponse(false, reason(e));
        }
    }

    /** The receivers' "user_number" values joined by commas. */
    public static String numbers(List<HashMap<String, Object>> receivers) {
        StringBuilder numbers = new StringBuilder();
        for (HashMap<String, Object> receiver : receivers) {
            if (numbers.length() > 0) {
                numbers.append(',');
            }
            // A receiver without "user_number" adds the text "null".
            numbers.append(receiver.get("user_number"));
        }
        return numbers.toString();
    }

    /** The text of a failure: the exception's message, or its name when it has none. */
    public static String reason(Exception e) {
        // Some exceptions have no message; toString still gives the class name.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    /** Sends the handler one message holding the bundle; a null handler is skipped. */
    public static void send(Handler handler, Bundle bundle) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /** Sends the handler one message holding the response under AppConstants.SOAP_RESPONSE. */
    public static void send(Handler handler, GetResponse response) {
        Bundle bundle = new Bundle();
        // Read back with getSerializable(AppConstants.SOAP_RESPONSE).
        bundle.putSerializable(AppConstants.SOAP_RESPONSE, response);
        send(handler, bundle);
    }
}
