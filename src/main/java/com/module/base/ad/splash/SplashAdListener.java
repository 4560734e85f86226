/*
 * Declares an empty listener interface with no methods.
 */
package com.module.base.ad.splash;

public interface SplashAdListener {
}
