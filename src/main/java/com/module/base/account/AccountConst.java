/*
 * Declares no members; the class body is empty.
 */
package com.module.base.account;

public class AccountConst {
}
