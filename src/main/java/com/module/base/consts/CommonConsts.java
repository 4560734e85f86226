/*
 * Groups key constants in nested static classes. Most of these classes are empty. Only HomeConsts
 * and NewsDetailFeedbackConsts define a key, and each holds its key name as a string.
 */
package com.module.base.consts;

public class CommonConsts {

    public static class UserConsts {

    }

    public static class MessageConsts {
    }

    public static class MessageCode {
    }

    public static class ThirdLoginConsts {
    }

    public static class KeepAliveServiceConsts {
    }

    public static class PushConsts {
    }

    public static class MainHomeConsts {
    }

    public static class HomeConsts {
        /**
         * 漂浮点击次数
         */
        public static String floatClickCountKey = "float_click_count";
    }

    public static class NewsDetailFeedbackConsts {
        /**
         * The field is static but not final, so any code can assign a new value to it.
         */
        public static String flowNewsInfoKey = "flow_news_info";
    }

    /**
     * 通用webview参数配置
     */
    public static class CommonWebConsts {

    }

    /**
     * 好友相关
     */
    public static class AddFriendConst {

    }
}
