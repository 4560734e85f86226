package com.module.news.detail.ui.view.barrage;

/**
* 
*    Description: 弹幕 开关接口
*/

public interface BarrageSwitch {
}
