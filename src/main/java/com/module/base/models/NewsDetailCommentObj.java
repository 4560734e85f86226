/*
 * Holds one page of comments: the page number, the total comment count and that page's comments.
 */
package com.module.base.models;

import java.util.ArrayList;

public class NewsDetailCommentObj
{

    // 当前显示评论列表的页码
    public int pageNum;
    // 总共多少条评论
    public int totalCount;
    // 评论列表
    public ArrayList<NewsDetailComment> commentList;
}
