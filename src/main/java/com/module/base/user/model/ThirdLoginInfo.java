/*
 * Empty type with no fields or methods.
 */
package com.module.base.user.model;

public class ThirdLoginInfo {
}
