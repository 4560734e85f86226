/*
 * Declares an empty public class with no fields or methods.
 */
package com.module.base.application;

public class DeveloperKey {
}
