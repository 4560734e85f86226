package com.module.base.common;

/**
 * 积分常量类
 */
public class IntegrationConstant {
}
