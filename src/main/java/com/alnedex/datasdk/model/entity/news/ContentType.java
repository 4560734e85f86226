package com.alnedex.datasdk.model.entity.news;

/**
 * 内容类型。
 * 注意，此非展开样式类型，仅用于标示内容的类型。
 *
 * @see DisplayType
 */
public final class ContentType {
    private ContentType() {
    }
}
