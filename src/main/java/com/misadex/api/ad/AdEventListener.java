/*
 * Empty interface with no methods; implementers take on no obligations.
 */
package com.misadex.api.ad;

public interface AdEventListener {
}
