/*
 * Declares RouterCup, an empty class with no fields or methods.
 */
package com.module.base.router;

public class RouterCup {}
