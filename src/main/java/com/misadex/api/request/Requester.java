/*
 * Carries one request's URL, headers, params and result listener from a Builder to RequestManager,
 * which reads them through the getters.
 */
package com.misadex.api.request;

import java.util.Map;

import org.json.JSONObject;

public class Requester {
    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;
    private RequestListener listener;

    /**
     * Copies field references: later setter calls on the builder don't affect this Requester, but
     * the params map is shared and RequestManager edits it in place.
     */
    public Requester(final Builder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.params = builder.params;
        this.listener = builder.listener;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public RequestListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "Requester{" +
                "URL='" + url + '\'' +
                ", headers=" + headers +
                ", params=" + params +
                '}';
    }

    /**
     * Called with the parsed JSON body on success, or with an error message on failure or bad
     * setup.
     */
    public interface RequestListener {
        void onSuccess(JSONObject response);

        void onFailed(String error);
    }

    /**
     * Fluent setters return the builder for chaining; fields left unset stay null.
     */
    public final static class Builder {
        private String url;
        private Map<String, String> headers;
        private Map<String, Object> params;
        private RequestListener listener;

        public Builder setUrl(final String url) {
            this.url = url;
            return this;
        }

        public Builder setParams(final Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setListener(final RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Requester build() {
            return new Requester(this);
        }
    }
}
