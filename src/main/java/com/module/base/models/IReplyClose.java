/*
 * Single callback, onReplyPageColosed, hands the implementer a NewsDetailComment.
 */
package com.module.base.models;

/**
 * Description ：回复页关闭回调
 */

public interface IReplyClose {
    void onReplyPageColosed(NewsDetailComment comments);
}
