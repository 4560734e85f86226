/*
 * Module contract with one generic call that takes a method name and arguments.
 */
package com.module.arouter;

public interface IModule {
    Object call(String method,Object... params);
}
