/*
 * Holds string constants that name events and actions, for callers to use as keys when they
 * register for notifications and when they fire them. The class has no methods and no state. A
 * sender and a receiver meet only when they use the same string value, so the value decides who is
 * notified, not the field name. Every field is a public static final String set from a literal,
 * which makes each one a compile-time constant. Java copies such constants into every class that
 * reads them, so a changed value takes effect only in classes compiled again afterward, and each
 * constant can also serve as a switch case label.
 */
package com.alnedex.core.event;

/**
 * The class can be instantiated and extended, but every member is static, so an instance carries
 * nothing.
 */
public class Event {
    public static final String USER_INFO_CHANGE = "USER_INFO_CHANGE";
    public static final String LOGIN_STATE_CHANGE = "LOGIN_STATE_CHANGE";
    /**
     * The value differs from the field name: it is LOGIN_SUC_STATU, so a receiver keyed on the
     * text LOGIN_SUC would not match this constant.
     */
    public static final String LOGIN_SUC = "LOGIN_SUC_STATU";
    public static final String NEW_MESSAGE = "NEW_MESSAGE";
    // 新消息清除
    public static final String NEW_MESSAGE_CLEAR = "NEW_MESSAGE_CLEAR";
    public static final String UPDATE_MESSAGE = "UPDATE_MESSAGE";
    public static final String INSTALL_MESSAGE = "INSTALL_MESSAGE";
    public static final String LABEL_UPDATE_MESSAGE = "LABEL_UPDATE_MESSAGE";

    /**
     * Apart from the few values noted further down, each value repeats its own field name, so a
     * logged action string can be traced to its constant by searching for the same text.
     */
    public static final String ACTION_INTEREST_ADD_OR_REMOVE = "ACTION_INTEREST_ADD_OR_REMOVE";
    public static final String ACTION_INTEREST_TO_FORYOU = "ACTION_INTEREST_TO_FORYOU";
    public static final String ACTION_INTEREST_TO_FORYOU_VIDEO = "ACTION_INTEREST_TO_FORYOU_VIDEO";
    public static final String ACTION_UPDATE_INTEREST_USER = "ACTION_UPDATE_INTEREST_USER";
    public static final String ACTION_UPDATE_SORT_CIRCLE = "ACTION_UPDATE_SORT_CIRCLE";
    public static final String ACTION_REMOVE_CARD_CIRCLE = "ACTION_REMOVE_CARD_CIRCLE";
    public static final String ACTION_UPDATE_INTEREST_VIDEO = "ACTION_UPDATE_INTEREST_VIDEO";
    public static final String ACTION_UPDATE_INTEREST_ALL = "ACTION_UPDATE_INTEREST_ALL";
    public static final String ACTION_UPDATE_TARGET_SCENARIO = "ACTION_UPDATE_TARGET_SCENARIO";
    public static final String ACTION_FRIEND_CONFIRM = "ACTION_FRIEND_CONFIRM";
    public static final String ACTION_ADD_FRIEND = "ACTION_ADD_FRIEND";
    /**
     * This is a separate string from ACTION_FRIEND_CONFIRM, so observers registered under one
     * receive nothing fired under the other.
     */
    public static final String ACTION_FRIEND_CONFIRM_2 = "ACTION_FRIEND_CONFIRM_2";
    public static final String ACTION_FRIEND_DELETE = "ACTION_FRIEND_DELETE";
    public static final String ACTION_AFTER_LOGIN = "ACTION_AFTER_LOGIN";
    public static final String ACTION_GROUP_CREATE = "ACTION_GROUP_CREATE";
    public static final String ACTION_GROUP_UPDATE = "ACTION_GROUP_UPDATE";
    public static final String ACTION_GROUP_ADD_REMOVED = "ACTION_GROUP_ADD_REMOVED";
    public static final String ACTION_NOTIFICATION_POPUP = "ACTION_NOTIFICATION_POPUP";
    public static final String ACTION_PERSONAL_READY = "ACTION_PERSONAL_READY";
    public static final String ACTION_GET_NEW_FRIEND_INSERT = "ACTION_GET_NEW_FRIEND_INSERT";
    /**
     * ACTION_GET_NEW_FRIEND and ACTION_GET_NEW_FRIEND_INSERT above are distinct strings and reach
     * different sets of observers.
     */
    public static final String ACTION_GET_NEW_FRIEND = "ACTION_GET_NEW_FRIEND";
    public static final String ACTION_GET_NEW_MSG = "ACTION_GET_NEW_MSG";
    public static final String ACTION_GET_HOT_WORD = "ACTION_GET_HOT_WORD";
    public static final String ACTION_GET_FLOAT = "ACTION_GET_FLOAT";
    public static final String ACTION_COLLECT = "ACTION_COLLECT";
    public static final String ACTION_GET_CIRCLE = "ACTION_GET_CIRCLE";
    public static final String ACTION_CHECK_VERSION = "ACTION_CHECK_VERSION";
    public static final String ACTION_CONTACT_CHANGED = "ACTION_CONTACT_CHANGED";
    public static final String ACTION_UPDATE_CHAT = "ACTION_UPDATE_CHAT";
    public static final String ACTION_UPDATE_NICKNAME = "ACTION_UPDATE_NICKNAME";
    public static final String ACTION_UPDATE_SESSION = "ACTION_UPDATE_SESSION";
    public static final String ACTION_GET_TAB_CHANGED = "ACTION_GET_TAB_CHANGED";

    public static final String ACTION_ON_CHANGE_TO_TASK_FRAGMENT = "ACTION_ON_CHANGE_TO_TASK_FRAGMENT";
    public static final String ACTION_ON_AD_CLICK = "ACTION_ON_AD_CLICK";
    public static final String ACTION_ON_GET_RECOMMEND_SUBSCRIPTION = "ACTION_ON_GET_RECOMMEND_SUBSCRIPTION";
    public static final String ACTION_ON_GET_LIST = "ACTION_ON_GET_LIST";
    public static final String ACTION_ON_TASK_FINISH = "ACTION_ON_TASK_FINISH";
    public static final String ACTION_ON_WEATHER_BACK = "ACTION_ON_WEATHER_BACK";
    public static final String ACTION_ON_DEEPLINK_BACK = "ACTION_ON_DEEPLINK_BACK";
    public static final String ACTION_ON_PUSHNEWS_BACK = "ACTION_ON_PUSHNEWS_BACK";
    public static final String ACTION_ON_NEGATIVE_FEEDBACK = "ACTION_ON_NEGATIVE_FEEDBACK";
    public static final String ACTION_PRIVACY_POLICY_CHANGED = "ACTION_PRIVACY_POLICY_CHANGED";
    public static final String ACTION_ON_WALLET_REFRESH="ACTION_ON_WALLET_REFRESH";
    public static final String ACTION_INCREASENEGATIVEFEEDBACKCOUNT="ACTION_INCREASENEGATIVEFEEDBACKCOUNT";
    public static final String ACTION_ON_OFFLINE_MODE_CHANGED = "ACTION_ON_OFFLINE_MODE_CHANGED";
    /**
     * The value keeps the same spelling as the name, CONGFIG, so any code that writes the text by
     * hand must copy it exactly to match.
     */
    public static final String ACTION_ON_APPWALL_CONGFIG_CHANGED = "ACTION_ON_APPWALL_CONGFIG_CHANGED";
    public static final String ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED ="ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED";
    public static final String ACTION_ON_AD_BACK = "ACTION_ON_AD_BACK";
    public static final String ACTION_ON_AD_CONFIG_UPDATE = "ACTION_ON_AD_CONFIG_UPDATE";
    public static final String ACTION_ON_INTEGRATION_SETTING_CHANGED = "ACTION_ON_INTEGRATION_SETTING_CHANGED";
    public static final String ACTION_ON_FLOWNEWS_CHANGED = "ACTION_ON_FLOWNEWS_CHANGED";
    public static final String ACTION_ON_UPDATE_ACCOUNT = "ACTION_ON_UPDATE_ACCOUNT";
    public static final String ACTION_ON_UPDATE_TASK_CENTER_INFO = "ACTION_ON_UPDATE_TASK_CENTER_INFO";
    public static final String ACTION_ON_HISTORY_ITEM_EDIT_STATE = "ACTION_ON_HISTORY_ITEM_EDIT_STATE";
    public static final String ACTION_ON_HISTORY_ITEM_SELECT = "ACTION_ON_HISTORY_ITEM_SELECT";
    public static final String ACTION_ON_LOCKNEWS_REFRESH = "ACTION_ON_LOCKNEWS_REFRESH";
    public static final String ACTION_ON_LOADING_ORIGINIMAGE = "ACTION_ON_LOADING_ORIGINIMAGE";
    public static final String ACTION_ON_LOCKNEWS_EXPIRED = "ACTION_ON_LOCKNEWS_EXPIRED";
    public static final String ACTION_ON_LOCKNEWS_STATE = "ACTION_ON_LOCKNEWS_STATE";
    public static final String ACTION_ON_LABELSWITCH_CHANGED = "ACTION_ON_LABELSWITCH_CHANGED";
    public static final String ACTION_ON_GUIDE = "ACTION_ON_GUIDE";

    /**
     * Unlike its neighbours, this value is a dotted lowercase string rather than the field name,
     * so it matches only that exact text and not the text ACTION_ITEM_READ.
     */
    public static final String ACTION_ITEM_READ = "com.hotoday.news.item.read";

    // 圈子相关event
    public static final String CIRCLE_CREATE_SUCCESS = "CIRCLE_CREATE_SUCCESS"; // 圈子和帖子创建成功通知
    public static final String CIRCLE_CREATING_CIRCLE = "CIRCLE_CREATING_CIRCLE"; // 正在执行圈子和帖子通知
    public static final String CIRCLE_JOINED_CIRCLE = "CIRCLE_JOINED_CIRCLE"; // 成功加入圈子，通知更新
    public static final String CIRCLE_UPDATE_CIRCLE_INFO = "CIRCLE_UPDATE_CIRCLE_INFO"; // 圈子信息通知
    public static final String CIRCLE_REMOVE_ALL_POST_SUCCESS = "CIRCLE_REMOVE_ALL_POST_SUCCESS"; // 圈子删除所有帖子通知
    public static final String CIRCLE_EXIT_CIRCLE = "CIRCLE_EXIT_CIRCLE"; // 圈子退出
    public static final String CIRCLE_UPDATE_POST_INFO = "CIRCLE_UPDATE_POST_INFO"; // post信息通知

    public static final String SUBSCRIPTION_CHANGED = "SUBSCRIPTION_CHANGED"; // 订阅状态变化(从完全没订阅变为订阅，或者从订阅变为完全没订阅)
    public static final String SUBSCRIPTION_STATUS_SIMPLE = "SUBSCRIPTION_STATUS_SIMPLE"; // 刷新简单订阅状态，是否订阅了多个,是否走了订阅流程
    public static final String SUBSCRIPTION_STATUS_DETAIL = "SUBSCRIPTION_STATUS_DETAIL"; // 刷新订阅详情
    public static final String SUBSCRIPTION_SOURCE = "SUBSCRIPTION_SOURCE"; // 订阅流程来源

    // PUSH 代码
    public static final String ACTION_START_PUSH_ACTIVITY = "ACTION_START_PUSH_ACTIVITY";
    /**
     * The name says COMICS and ends in LOCATIO, while the value reads
     * ACTION_ON_COMIC_READ_LOCATION; matching goes by the value.
     */
    public static final String ACTION_ON_COMICS_READ_LOCATIO="ACTION_ON_COMIC_READ_LOCATION";
    /**
     * Likewise, the value says COMIC where the name says COMICS.
     */
    public static final String ACTION_ON_COMICS_COLLECTION="ACTION_ON_COMIC_COLLECTION";
    public static final String ACTION_ON_COMICS_CHAPTER_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_LOADING_MORE";
    public static final String ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE";
    //update group member num
    public static final String ACTION_UPDATE_CHAT_MEMBERS = "ACTION_UPDATE_CHAT_MEMBERS";
    /**
     * This is a different string from ACTION_UPDATE_CHAT_MEMBERS, so each reaches only observers
     * registered under its own value.
     */
    public static final String ACTION_UPDATE_CHAT_MEMBERS_NUM = "ACTION_UPDATE_CHAT_MEMBERS_NUM";
    public static final String ACTION_ON_SERVICE_STOP_LISTENER = "ACTION_ON_SERVICE_STOP_LISTENER";

    //update target_scenario
    public static final String TARGET_SCENARIO = "TARGET_SCENARIO";
    /**
     * TARGET_SCENARIO, this constant and ACTION_UPDATE_TARGET_SCENARIO are three separate strings,
     * so firing one never reaches observers of the others.
     */
    public static final String TARGET_OFFLINE_PUSH_SCENARIO = "TARGET_OFFLINE_PUSH_SCENARIO";

    //Update new language
    public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";
    /**
     * This is a dotted value like ACTION_ITEM_READ, matched only by that exact text.
     */
    public static final String ACTION_GET_PICS_DATA = "com.hotoday.news.get.pics.data";
}
