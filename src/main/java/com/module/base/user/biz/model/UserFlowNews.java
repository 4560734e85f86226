/*
 * Wraps a FlowNewsinfo and, when it is built, copies the item's content_id into the inherited news
 * id if that text parses as a long.
 */
package com.module.base.user.biz.model;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

public class UserFlowNews extends UserBizBase{
    private FlowNewsinfo flowNews;

    public UserFlowNews(FlowNewsinfo flowNewsInfo) {
        this.flowNews = flowNewsInfo;

        if (flowNews != null) {
            if (StringUtils.isNotEmpty(flowNews.content_id)) {
                try {
                    // A null item, an empty id or a non-numeric id such as "abc" leaves newsId at
                    // zero; the parse error is only printed.
                    super.setNewsId(Long.parseLong(flowNews.content_id));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public FlowNewsinfo getFlowNews() {
        return flowNews;
    }
}
