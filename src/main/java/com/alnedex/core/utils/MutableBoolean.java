package com.alnedex.core.utils;

/**
 * A boolean that inner classes and callbacks can change.
 */
public class MutableBoolean {
    public boolean value;

    public MutableBoolean(boolean value) {
        this.value = value;
    }
}
