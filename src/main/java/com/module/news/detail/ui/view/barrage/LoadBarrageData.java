package com.module.news.detail.ui.view.barrage;

/**
* 
*    Description: 数据加载
*/

public interface LoadBarrageData extends RefleshCommintState2Barrage {
}
