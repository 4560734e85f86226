/*
 * Plain mutable record of one stored news item, with every field public.
 */
package com.module.news.history.model;

public class DBNews {

    public String newsId;
    public int type;
    public String url;
    public String title;
    public byte[] content;
    public int position;
    public long timestamp;
    public int status;

}
