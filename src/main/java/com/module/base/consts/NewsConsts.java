/*
 * Declares no members. The class has no fields or methods.
 */
package com.module.base.consts;

public class NewsConsts {
}
