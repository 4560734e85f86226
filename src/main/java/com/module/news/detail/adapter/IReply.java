/*
 * Declares an empty interface with no methods.
 */
package com.module.news.detail.adapter;

public interface IReply {
}
