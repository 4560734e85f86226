/*
 * Declares an empty class with no members or behavior.
 */
package com.module.base.common;

public class CommonValues {

}
