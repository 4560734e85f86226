/*
 * Callbacks that receive each part of a news detail as it loads: the item, its poll, news lists,
 * and comments as ordinary and hot lists with a total count and a more flag.
 */
package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

public interface IDataLoadProgressListener
{
    void onNewsInfoLoaded(FlowNewsinfo flowNewsinfo);
    void onPollLoaded(Poll poll);
    void onNewsListLoaded(ArrayList<FlowNewsinfo> list);
    void onCommentsLoaded(List<NewsDetailComment> commentList, List<NewsDetailComment> hotCommentList, int commentCount, boolean more);
    void onMoreNewsLoaded(ArrayList<FlowNewsinfo> moreNewsList);
}
