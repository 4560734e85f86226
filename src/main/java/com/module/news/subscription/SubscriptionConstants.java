package com.module.news.subscription;

/**
 * 系统常量定义
 */
public class SubscriptionConstants {

    /**
     * 配置项
     */
    public static class Config {
    }

    /**
     * EventEye消息常量
     */
    public static class Events {
    }

    /**
     * 配置项Key字串定义
     */
    public static class SpKeys {

    }

}
