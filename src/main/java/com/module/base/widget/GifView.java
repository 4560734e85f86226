/*
 * Declares an empty class with no fields or methods.
 */
package com.module.base.widget;

public class GifView {}
