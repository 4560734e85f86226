/*
 * Declares an interface that has no members at all.
 */
package com.module.base.message2.db;

public interface DBConfig {
}
