/*
 * Issues GET or POST requests to a URL and reports results through an IAdRequestListener.
 */
package com.misadex.malacca.net;

import java.util.Map;

public interface IXZADNetRequest{
    void get(String url, Map<String, String> headers, IAdRequestListener listener);

    void post(String url, Map<String, String> params, IAdRequestListener listener);
}
