/*
 * Empty marker interface; implementing it adds no methods or obligations.
 */
package com.module.news.detail;

public interface IAtlasCallback {
}
