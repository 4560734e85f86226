/*
 * Defines the table and column names shared by the helper that creates the comment message
 * database and the code that reads and writes it. Each nested interface is one table, and
 * BaseColumns adds the _id key column to both.
 */
package com.module.base.message2.db;

import android.provider.BaseColumns;

/**
 * 评论消息数据库表结构定义
 *
 */

public interface CommentMessageContract {

    /**
     * One row per reply push, with the upper comment and the reply beneath it flattened into
     * parent_ and child_ columns of the same row; every column besides _id is created as TEXT.
     */
    public static interface CommentReplyTable extends BaseColumns {
        public static final String TABLE = "comment_push";

        public static final String COLUMN_CONTENT_ID = "content_id";   //资讯id
        public static final String COLUMN_LINK_TYPE = "link_type";   //链接类型

        public static final String COLUMN_DISPLAY = "display";    //详情方式
        public static final String COLUMN_TITLE = "title";     //资讯标题
        public static final String COLUMN_LINK = "link";      //外链的详情链接

        public static final String COLUMN_PARENT_COMMENT_ID = "parent_comment_id";      //上层评论ID
        public static final String COLUMN_PARENT_COMMENT_CONTENT = "parent_comment_content";      //上层评论内容
        public static final String COLUMN_PARENT_COMMENT_UID = "parent_comment_uid";    //用户的uid
        public static final String COLUMN_PARENT_COMMENT_USER_ID = "parent_comment_user_id";   //用户id

        public static final String COLUMN_PARENT_COMMENT_USER_NAME = "parent_comment_user_name";   //用户名称
        public static final String COLUMN_PARENT_COMMENT_USER_PHOTO = "parent_comment_user_photo";   //用户头像
        public static final String COLUMN_PARENT_COMMENT_INSERT_TIME = "parent_comment_insert_time";    //留言时间


        public static final String COLUMN_CHILD_COMMENT_ID = "child_comment_id";      //下层评论ID
        public static final String COLUMN_CHILD_COMMENT_CONTENT = "child_comment_content";      //下层评论内容
        public static final String COLUMN_CHILD_COMMENT_UID = "child_comment_uid";    //用户的uid
        public static final String COLUMN_CHILD_COMMENT_USER_ID = "child_comment_user_id";   //用户id

        public static final String COLUMN_CHILD_COMMENT_USER_NAME = "child_comment_user_name";   //用户名称
        public static final String COLUMN_CHILD_COMMENT_USER_PHOTO = "child_comment_user_photo";   //用户头像
        public static final String COLUMN_CHILD_COMMENT_INSERT_TIME = "child_comment_insert_time";    //留言时间

        public static final String COLUMN_CPACK = "cpack";    //评论返回值
        public static final String COLUMN_UPACK = "upack";   //站内信接收到的返回结果

        /**
         * Every onUpgrade branch adds this column with ALTER TABLE, so renaming it means changing
         * those statements as well.
         */
        public static final String COLUMN_READ_STATUS = "read_status";  //阅读状态


    }

    /**
     * Like records per comment; the helper declares comment_id UNIQUE, so a comment has at most
     * one row.
     */
    public static interface CommentLikeTable extends BaseColumns {

        /**
         * onUpgrade drops an older table named comment_like before creating this one.
         */
        public static final String TABLE = "comment_like_new";

        public static final String COLUMN_CONTENT_ID = "content_id";   //资讯id

        public static final String COLUMN_COMMENT_ID = "comment_id";      //用户评论的ID
        public static final String COLUMN_COMMENT_CONTENT = "comment_content";      //用户评论的内容
        public static final String COLUMN_LIKE_TIME = "like_time";      //点赞的时间

        public static final String COLUMN_PARENT_COMMENT_ID = "parent_comment_id";      //上层评论id
        /**
         * The only INTEGER column besides _id; the rest are TEXT, read status included.
         */
        public static final String COLUMN_LIKES_COUNT = "likes_count";      //点赞数量
        public static final String COLUMN_READ_STATUS = "read_status";  //阅读状态

    }

}
