/*
 * Declares a repository interface that has no methods.
 */
package com.alnedex.datasdk.repository;

public interface CircleRepository {
}
