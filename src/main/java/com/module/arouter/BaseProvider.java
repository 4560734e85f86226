/*
 * ARouter provider contract with one entry point that takes a method name and any arguments.
 */
package com.module.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface BaseProvider extends IProvider {
    Object call(String method,Object... params);

}
