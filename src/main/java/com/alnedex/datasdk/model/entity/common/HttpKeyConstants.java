/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.alnedex.datasdk.model.entity.common;

public class HttpKeyConstants {

}
