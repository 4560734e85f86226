/*
 * Holds no members; the private constructor keeps any instance from being created.
 */
package com.alnedex.datasdk.model.entity.news;

/** 链接类型 */
public final class LinkType {

    private LinkType() {
    }

}
