/*
 * Empty marker interface with no methods; implementers take on nothing.
 */
package com.module.news.detail;

public interface IShareMenuVisibleChanged {
}
