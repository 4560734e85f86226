package com.alnedex.datasdk.model.entity.feedback;

/**
 * 内容反馈: one reason given for one content item.
 */
public class XZDataFeedbackModel {

    public String contentId;
    public String feedbackId;
    public String feedbackType;
    public String remark;

    public XZDataFeedbackModel(String contentId, String feedbackId, String feedbackType, String remark) {
        this.contentId = contentId;
        this.feedbackId = feedbackId;
        this.feedbackType = feedbackType;
        this.remark = remark;
    }
}
