// Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: POST of a string body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new OkHttpRequest(OkHttpRequest.METHOD_POST_STRING, url, tag, params, headers,
                null, content, mediaType, id));
    }
}
