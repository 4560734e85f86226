/*
 * Single-method callback, applyTheme, for components that restyle themselves.
 */
package com.module.base.main.callbacks;

public interface ChangeTheme {
    void applyTheme();
}
