package com.module.news.lock;

import com.module.base.weather.model.WeatherInfo;
import com.module.news.lock.biz.LockFlowNewsInfo;

import java.util.ArrayList;

/**
 * Screen that shows weather, news and a slogan, and is told when a news load fails or is over.
 */
public interface ILockView{

    void showWeather(WeatherInfo weather);

    void loadFailOrOver();

    void showNews(ArrayList<LockFlowNewsInfo> newsList);

    void showSlogan(String text,String subText);
}
