/*
 * Static wrappers around OkHttpUtils for form POST, GET and multipart upload, all run
 * asynchronously. Before sending, post and get replace null parameter values with empty strings.
 * For IRequestCallback callers the response becomes a Result coded 1 for success, -1 for an empty
 * body, -2 when parseResponse returns null, -3 for a non-200 HTTP or server code and -4 for
 * transport errors. Only code 1 reaches onResult; every other code goes to onError. The XZCallback
 * overloads skip that mapping and pass whatever parseResponse returns straight to onResult.
 */
package com.alnedex.datasdk.network;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.Result;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class XZNetRequest {
    public XZNetRequest() {
    }

    public static void post(String url, Map<String, String> params, IRequestCallback callback) {
        normalizeParams(params);
        PostFormBuilder builder = OkHttpUtils.post().url(url);

        // params is the caller's own map, already modified by normalizeParams.
        builder.params(params)
                .build()
                .execute(createCallback(callback));
    }

    public static void get(String url, Map<String, String> params, IRequestCallback callback) {
        normalizeParams(params);
        GetBuilder builder = OkHttpUtils.get().url(url);

        // Repeats the mapping in createCallback inline, but without its null-callback checks.
        builder.params(params).build().execute(new Callback<Result>() {

            @Override
            public Result parseNetworkResponse(Response response, int id) throws Exception {
                Result result = new Result();
                // The body is not read on a non-200 HTTP status, and that case shares -3 with a
                // non-200 server code, so onError cannot tell them apart.
                if (response.code() != 200) {
                    result.setCode(-3);
                    return result;
                }

                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    result.setCode(-1);
                    return result;
                }

                // A body that is not valid JSON makes this constructor throw JSONException.
                JSONObject respJson = new JSONObject(body);
                result.setJson(respJson);
                // optInt returns 0 when "code" is missing, so such a response ends as -3.
                int code = respJson.optInt("code");
                if (code == 200) {
                    Object data = callback.parseResponse(respJson);
                    if (data != null) {
                        result.setCode(1);
                        result.setData(data);
                    } else {
                        result.setCode(-2);
                        result.setData(null);
                    }
                } else {
                    result.setCode(-3);
                    result.setData(null);
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(-4, null, e.getMessage());
            }

            @Override
            public void onResponse(Result response, int id) {
                if (response.getCode() == 1) {
                    callback.onResult(response);
                } else {
                    // Non-success codes reach onError with a null message; only the code and the
                    // parsed JSON, if any, are passed.
                    callback.onError(response.getCode(), response.getJson(), null);
                }
            }
        });
    }

    /**
     * post 请求
     * @param url url
     * @param params 请求参数
     * @param callback 回调
     */
    public static void post(String url, Map<String, String> params, XZCallback callback) {
        // No status or code check: the parseResponse result, even null, goes to onResult as an
        // Object.
        normalizeParams(params);
        PostFormBuilder builder = OkHttpUtils.post().url(url);

        builder.params(params).build().execute(new Callback<Object>() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is parsed whatever the HTTP status; an empty body makes the JSONObject
                // constructor throw.
                JSONObject respJson = new JSONObject(response.body().string());
                return callback.parseResponse(respJson);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(-4, null, e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                callback.onResult(response);
            }
        });
    }

    public static void get(String url, Map<String, String> params, XZCallback callback) {
        normalizeParams(params);
        GetBuilder builder = OkHttpUtils.get().url(url);

        builder.params(params).build().execute(new Callback<Object>() {


            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                JSONObject respJson = new JSONObject(response.body().string());
                return callback.parseResponse(respJson);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(-4, null, e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                callback.onResult(response);
            }
        });


    }

    /**
     * 多文件上传
     * @param type 文件的表单字段名
     */
    public static void uploadFiles(String url, Map<String, String> params, String type,
                                   Map<String, File> fileMap, IRequestCallback callback) {

        // Unlike post and get, upload does not normalize null parameter values.
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params);

        for(Map.Entry<String, File> entry : fileMap.entrySet()) {
            // Every file goes under the same form field type, and each map key becomes that part's
            // file name.
            builder.addFile(type, entry.getKey(), entry.getValue());
        }

        // Timeouts in milliseconds, for this request only: 10 s read, 10 s write, 35 s connect.
        builder.build().readTimeOut(10000L).writeTimeOut(10000L).connTimeOut(35000L)
		        .execute(createCallback(callback));
    }

    /**
     * Only values of existing keys are replaced, so the map's structure does not change during the
     * keySet loop; a null map is skipped.
     */
    private static void normalizeParams(Map<String, String> params) {
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if(params.get(key) == null) {
                    params.put(key, "");
                }
            }
        }
    }

    private static Callback<Result> createCallback(final IRequestCallback callback) {
        return new Callback<Result>() {

            @Override
            public Result parseNetworkResponse(Response response, int id) throws Exception {
                // A null callback is tolerated: parsing returns null and both delivery methods
                // return without acting.
                if (callback == null) {
                    return null;
                }

                Result result = new Result();
                if (response.code() != 200) {
                    result.setCode(-3);
                    return result;
                }

                String body = response.body().string();
                if (TextUtils.isEmpty(body)) {
                    result.setCode(-1);
                    return result;
                }

                JSONObject respJson = new JSONObject(body);
                result.setJson(respJson);
                int code = respJson.optInt("code");
                if (code == 200) {
                    // parseResponse may return any object; null is treated as missing data and
                    // coded -2.
                    Object data = callback.parseResponse(respJson);
                    if (data != null) {
                        result.setCode(1);
                        result.setData(data);
                    } else {
                        result.setCode(-2);
                        result.setData(null);
                    }
                } else {
                    result.setCode(-3);
                    result.setData(null);
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(-4, null, e.getMessage());
                }
            }

            @Override
            public void onResponse(Result response, int id) {
                if (callback == null) {
                    return;
                }

                if (response.getCode() == 1) {
                    callback.onResult(response);
                } else {
                    callback.onError(response.getCode(), response.getJson(), null);
                }
            }
        };
    }
}
