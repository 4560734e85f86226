/*
 * Empty abstract base type with no fields and no methods.
 */
package com.module.news.lock.biz;

public abstract class DataTypeItem {
}
