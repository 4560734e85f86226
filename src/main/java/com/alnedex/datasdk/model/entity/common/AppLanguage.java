/*
 * Declares an empty class with no fields or methods.
 */
package com.alnedex.datasdk.model.entity.common;

public class AppLanguage {
}
