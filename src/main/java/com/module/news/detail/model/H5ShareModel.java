/*
 * Holds a share link, an image link and a title, each defaulting to an empty string; toString
 * prints all three quoted.
 */
package com.module.news.detail.model;

public class H5ShareModel {

    public String url = "";
    public String imgUrl = "";
    public String title = "";

    @Override
    public String toString() {
        return "H5ShareModel{" +
                "url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
