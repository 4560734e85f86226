/*
 * Empty class with no fields, constructors or methods.
 */
package com.module.news.lock.biz;

public class LockDataType {
}
