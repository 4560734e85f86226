// Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: builds the OkHttp request.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request as the builders describe it: GET with query parameters, POST form (multipart when
 * files are added) or POST of a string body.
 */
public class OkHttpRequest {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST_FORM = 1;
    public static final int METHOD_POST_STRING = 2;

    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /** A file part: form field name, file name and file. */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }

    private final int method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final List<FileInput> files;
    private final String content;
    private final MediaType mediaType;
    private final int id;

    public OkHttpRequest(int method, String url, Object tag, Map<String, String> params,
                         Map<String, String> headers, List<FileInput> files, String content,
                         MediaType mediaType, int id) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.files = files;
        this.content = content;
        this.mediaType = mediaType;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Request generateRequest(Callback callback) {
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        builder.headers(headerBuilder.build());

        switch (method) {
            case METHOD_POST_FORM:
                return builder.url(url).post(buildFormBody()).build();
            case METHOD_POST_STRING:
                MediaType type = mediaType != null ? mediaType : MEDIA_TYPE_PLAIN;
                return builder.url(url).post(RequestBody.create(type, content == null ? "" : content)).build();
            default:
                return builder.url(appendParams(url, params)).get().build();
        }
    }

    private RequestBody buildFormBody() {
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        for (FileInput fileInput : files) {
            multipart.addFormDataPart(fileInput.key, fileInput.filename,
                    RequestBody.create(MEDIA_TYPE_STREAM, fileInput.file));
        }
        return multipart.build();
    }

    private static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
