package com.module.news.lock;

import com.module.base.weather.model.WeatherInfo;
import com.module.news.lock.biz.LockFlowNewsInfo;

import java.util.ArrayList;

/**
 * Screen that shows weather, a loading state, news and a slogan.
 */
public interface ILockView{

    void showWeather(WeatherInfo weather);

    void showLoading();

    void showNews(ArrayList<LockFlowNewsInfo> newsList);

    void showSlogan(String text,String subText);
}
