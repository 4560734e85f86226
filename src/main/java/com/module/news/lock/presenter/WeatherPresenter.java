/*
 * Shows weather on the lock screen and triggers a new request when the stored fetch time is more
 * than an hour old. refreshIfStale only asks InitiateTask to fetch; updateWeather shows the data
 * it is given, or the JSON cached in preferences when given null.
 */
package com.module.news.lock.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;
import com.module.base.weather.model.WeatherInfo;
import com.module.news.lock.ILockView;
import com.module.news.service.InitiateTask;

import org.json.JSONObject;

/**
 * 天气控制器
 */
public class WeatherPresenter {

    private Context context;
    private ILockView view;
    private WeatherInfo weather;

    public WeatherPresenter(Context context, ILockView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 天气数据过期则重新请求
     */
    public void refreshIfStale() {
        // 天气数据过期时间 60 * 60 * 1000ms
        final long WEATHER_STALE_TIME = 60 * 60 * 1000;
        long refreshTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "request_weather_time_ms");
        // The absolute difference makes a stored time in the future also count as stale once it is
        // over an hour away.
        long elapsed = Math.abs(refreshTime - System.currentTimeMillis());
        // 数据过期重新请求
        if (elapsed > WEATHER_STALE_TIME) {
            // Only starts the request; fresh data has to come back through updateWeather.
            InitiateTask.getInstance().requestWeather();
        }
    }

    /**
     * 刷新天气信息
     *
     * @param weather 传递null时直接从缓存中读取
     */
    public void updateWeather(WeatherInfo weather) {
        // A null argument clears the held value and falls back to the cached JSON string.
        this.weather = weather;
        if (this.weather == null) {
            String json = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "request_weather_cache");
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Bad JSON is caught, leaving weather null, so nothing is shown.
                    this.weather = WeatherInfo.Parser.parse(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The view is updated only when there is data; otherwise the previous display stays.
        if (this.weather != null) {
            view.showWeather(this.weather);
        }
    }


}
