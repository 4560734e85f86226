/*
 * Non-instantiable holder: its private constructor blocks instances, and it declares no members.
 */
package com.alnedex.datasdk.model.entity.news;

/**
 * 展开样式类型。
 * 确定展开时的样式与动作
 */

public final class DisplayType {
    private DisplayType() {
    }
}
