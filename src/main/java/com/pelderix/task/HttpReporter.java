/*
 * Sends HTTP GET and POST requests and reports each outcome to a ReportListener as a JSON log of
 * the request and response. Both request methods build that log with buildLog and copy its "req"
 * and "resp" objects into the caller's photon_log before handing it to the listener. A GET made
 * with sequence 1 also stores its 200 body in the "rv" SharedPreferences file through
 * storeResponse, parseToMap and saveToPrefs. Non-200 codes and thrown errors go to onFailure. The
 * connection is closed in each finally block.
 */
package com.pelderix.task;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.ApplicationUtil;
import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReporter {
    /**
     * Top-level JSON keys that parseToMap drops before a response is stored.
     */
    private static final List<String> skippedKeys = Collections.singletonList("is_cache");

    /**
     * headers must be non-null, and photon_log must be non-null whenever listener is set; a
     * NullPointerException from either is caught below and reported as a failure. Only status 200
     * counts as success, so a 204 or 201 goes to onFailure.
     */
    public static void get(String url, Map<String, String> headers, HttpReporter.ReportListener listener, int id, int sequence, String type, JSONObject photon_log) {
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Connection", "close");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> field : headers.entrySet()) {
                connection.setRequestProperty(field.getKey(), field.getValue());
            }
            // The request headers are read before connect() because HttpURLConnection throws
            // IllegalStateException from getRequestProperties once connected.
            Map<String, List<String>> requestProperties = connection.getRequestProperties();
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                IOUtil.copy(is, byteArrayOutputStream);
                String body = byteArrayOutputStream.toString("utf-8");
                byteArrayOutputStream.close();
                is.close();
                // The body is stored only for sequence 1, whether or not a listener is set, and
                // before the listener is called.
                if (sequence == 1) {
                    storeResponse(id, type, body);
                }
                if (listener != null) {
                    // GET has no request body, so the log's req.content is the empty string.
                    JSONObject resultLog = buildLog(url, "", connection, requestProperties, body);
                    photon_log.put("req", resultLog.optJSONObject("req"));
                    photon_log.put("resp", resultLog.optJSONObject("resp"));
                    listener.onSuccess(photon_log);
                }
            } else if (listener != null) {
                // On failure the log's resp.content is the HTTP status message, not the response
                // body.
                JSONObject resultLog = buildLog(url, "", connection, requestProperties, connection.getResponseMessage());
                photon_log.put("req", resultLog.optJSONObject("req"));
                photon_log.put("resp", resultLog.optJSONObject("resp"));
                listener.onFailure(photon_log);
            }
        } catch (Throwable th) {
            if (listener != null) {
                try {
                    // Any Throwable in the try block ends here, including one thrown by
                    // listener.onSuccess, which then also triggers onFailure. The failure object
                    // is new, so photon_log is not passed.
                    listener.onFailure(new JSONObject().put("request error", th.getMessage()));
                } catch (JSONException e) {
                    AdLogger2.logDebugWithThrowable("json error", e);
                }
            }
        } finally {
            IOUtil.close(connection);
        }
    }

    /**
     * open_mode matters only for the 500 case below. Unlike get, nothing is stored here.
     */
    public static void post(String url, String postData, Map<String, String> headers, int open_mode, ReportListener listener, JSONObject photon_log) {
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> field : headers.entrySet()) {
                connection.setRequestProperty(field.getKey(), field.getValue());
            }
            Map<String, List<String>> requestProperties = connection.getRequestProperties();
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            // The body is written after connect() and before the response code is read, because
            // getResponseCode waits for the server's reply.
            outputStream.write(postData.getBytes(Constants.UTF_8));
            outputStream.close();
            int responseCode = connection.getResponseCode();
            AdLogger2.logDebug("code:" + responseCode);
            AdLogger2.logDebug("url:" + u);
            AdLogger2.logDebug("content:" + postData);
            if (responseCode == 200) {
                // With no listener the 200 body is never read.
                if (listener != null) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                    IOUtil.copy(is, byteArrayOutputStream);
                    String body = byteArrayOutputStream.toString("utf-8");
                    byteArrayOutputStream.close();
                    is.close();
                    JSONObject resultLog = buildLog(url, postData, connection, requestProperties, body);
                    photon_log.put("req", resultLog.optJSONObject("req"));
                    photon_log.put("resp", resultLog.optJSONObject("resp"));
                    listener.onSuccess(photon_log);
                }
            } else if (responseCode == 500 && open_mode == 2 && url.contains("session")) {
                // a server error on a session request in mode 2 still hands the error body to the listener as a result
                if (listener != null) {
                    // The error stream is used because getInputStream throws an IOException for a
                    // 500 status.
                    InputStream is = connection.getErrorStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                    IOUtil.copy(is, byteArrayOutputStream);
                    String body = byteArrayOutputStream.toString("utf-8");
                    byteArrayOutputStream.close();
                    is.close();
                    JSONObject resultLog = buildLog(url, postData, connection, requestProperties, body);
                    photon_log.put("req", resultLog.optJSONObject("req"));
                    photon_log.put("resp", resultLog.optJSONObject("resp"));
                    listener.onSuccess(photon_log);
                }
            } else if (listener != null) {
                // The log records the status message, so the server's error body is lost for every
                // code other than 200 and the 500 session case.
                JSONObject resultLog = buildLog(url, postData, connection, requestProperties, connection.getResponseMessage());
                photon_log.put("req", resultLog.optJSONObject("req"));
                photon_log.put("resp", resultLog.optJSONObject("resp"));
                listener.onFailure(photon_log);
            }
        } catch (Throwable th) {
            if (listener != null) {
                try {
                    listener.onFailure(new JSONObject().put("request error", th.getMessage()));
                } catch (JSONException e) {
                    AdLogger2.logDebugWithThrowable("json error", e);
                }
            }
        } finally {
            IOUtil.close(connection);
        }
    }

    /**
     * Worked example: id 7, type "inst" and body {"a":"x","is_cache":true,"b":""} give the key
     * "7inst", the map {a=x}, and the stored value {\"a\":\"x\"}. A body that is not a JSON object
     * is stored unchanged. Nothing is stored when no Application is available.
     */
    private static void storeResponse(int id, String type, String body) {
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return;
        }
        AdLogger2.logDebug("body:" + body);
        Map<String, String> attributionStringToMap = parseToMap(body);
        String conversionJsonString = attributionStringToMap != null ? new JSONObject(attributionStringToMap).toString() : null;
        // The key is a plain concatenation, so id 1 with type "12" and id 11 with type "2" both
        // write "112".
        String key = id + type;
        AdLogger2.logDebug("key:" + key);
        AdLogger2.logDebug("conversionJsonString:" + conversionJsonString);
        if (conversionJsonString != null) {
            // Every double quote is escaped with a backslash before storing; the raw-body branch
            // below is not escaped.
            saveToPrefs(application, key, conversionJsonString.replace("\"", "\\\""));
        } else {
            saveToPrefs(application, key, body);
        }
    }

    private static Map<String, String> parseToMap(String rawResponse) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(rawResponse);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (skippedKeys.contains(key)) {
                    continue;
                }
                // getString turns numbers, booleans and nested objects into their text, and JSON
                // null into "null". That is why "null" is filtered next, along with a real string
                // "null".
                String value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                    map.put(key, value);
                }
            }
            // An empty JSON object gives an empty map, which storeResponse saves as "{}" rather
            // than the raw body.
            return map;
        } catch (JSONException e) {
            AdLogger2.logDebugWithThrowable("attributionStringToMap error", e);
            return null;
        }
    }

    /**
     * Every value goes to the same private "rv" file, so a later write under the same key replaces
     * the earlier one.
     */
    private static void saveToPrefs(Context context, String key, String value) {
        // apply() writes asynchronously, so a read straight after may see the in-memory value
        // before it reaches disk.
        SharedPreferences.Editor edit = context.getSharedPreferences("rv", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * req.headers holds the captured request map, while resp.headers is only the toString() text
     * of the response header map. A null postData or content leaves that key out, because
     * org.json's put removes a key for a null value.
     */
    private static JSONObject buildLog(String url, String postData, HttpURLConnection conn, Map<String, List<String>> inHeaders, String content) {
        JSONObject rt = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject resp = new JSONObject();
        try {
            req.put("url", url);
            req.put("headers", inHeaders);
            req.put("content", postData);
            resp.put("headers", conn.getHeaderFields().toString());
            resp.put("content", content);
            rt.put("req", req);
            rt.put("resp", resp);
        } catch (JSONException e) {
            // A JSONException leaves rt partly or wholly empty. The callers' optJSONObject then
            // returns null, and putting null removes "req" or "resp" from photon_log.
            AdLogger2.logDebug("report errpr");
        }
        return rt;
    }

    /**
     * onSuccess receives the caller's photon_log, filled with "req" and "resp". onFailure receives
     * either that object or a fresh one holding only "request error".
     */
    public interface ReportListener {
        void onSuccess(JSONObject result);

        void onFailure(JSONObject object);
    }
}
