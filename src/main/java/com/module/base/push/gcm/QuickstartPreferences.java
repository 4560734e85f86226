/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.module.base.push.gcm;

public class QuickstartPreferences {
}
