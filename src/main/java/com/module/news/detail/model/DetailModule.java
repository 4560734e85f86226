/*
 * Holds a colour value with a main and a secondary text, all set through the constructor.
 */
package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.BaseObj;

public class DetailModule extends BaseObj
{
    public int color ;
    public String text ;
    public String subText;

    public DetailModule(int color, String text, String subText)
    {
        this.color = color;
        this.text = text;
        this.subText = subText;
    }
}
