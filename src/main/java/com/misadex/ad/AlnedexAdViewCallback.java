package com.misadex.ad;

/**
 * Adds nothing to AlnedexAdCallback.
 */
public interface AlnedexAdViewCallback extends AlnedexAdCallback {

}
