/*
 * Declares an empty class in the news entity package with no members.
 */
package com.alnedex.datasdk.model.entity.news;

public class NewsDetailConstant {
}
