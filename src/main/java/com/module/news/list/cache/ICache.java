/*
 * Marker interface for cache types, parameterised by the cached value type.
 */
package com.module.news.list.cache;

public interface ICache<T> {
}
