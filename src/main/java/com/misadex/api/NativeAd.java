/*
 * Empty interface with no members; it declares no behaviour.
 */
package com.misadex.api;

public interface NativeAd {
}
