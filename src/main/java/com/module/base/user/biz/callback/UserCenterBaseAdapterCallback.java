package com.module.base.user.biz.callback;

/**
 * 用户行为业务基础接口
 *
 */
public interface UserCenterBaseAdapterCallback {
}
