/*
 * Marker interface that gives controllers the same string-method call contract as providers.
 */
package com.module.arouter;

public interface BaseController extends BaseProvider {
}
