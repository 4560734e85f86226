/*
 * Describes offline news settings and builds them from a cloud-control entry's configData object.
 * Parser.parse reads a switch state, a scenario list, preload and push time intervals, push
 * content and the allowed push networks. Each list is handed to the matching helper parser in
 * OfflineScenario, OfflineInterval and OfflinePushContent. Field defaults cover the case where
 * configData is absent.
 */
package com.module.base.config;

import androidx.annotation.Nullable;

import com.module.base.config.offline.OfflineInterval;
import com.module.base.config.offline.OfflinePushContent;
import com.module.base.config.offline.OfflineScenario;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线新闻配置
 */
public class ConfigOfflineNews {
    /**
     * Defaults to 1 both here and as the optInt fallback, so an absent configData and an absent
     * key give the same value.
     */
    public int switchState = 1;
    public ArrayList<OfflineScenario> scenarios = new ArrayList<>();
    public ArrayList<OfflineInterval> preloadIntervals = new ArrayList<>();
    public ArrayList<OfflineInterval> pushIntervals = new ArrayList<>();
    public ArrayList<String> pushNetworks = new ArrayList<>();
    public String returnScenario;
    public ArrayList<OfflinePushContent> pushContents = new ArrayList<>();

    public static final class Parser {
        public static ConfigOfflineNews parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigOfflineNews configOfflineNews = new ConfigOfflineNews();
            try {
                JSONObject configData = json.optJSONObject("configData");
                if (null != configData) {
                    configOfflineNews.switchState = configData.optInt("switch", 1);
                    configOfflineNews.scenarios = OfflineScenario.Parser.parseScenarios(configData.optString("scenario"));
                    configOfflineNews.preloadIntervals = OfflineInterval.Parser.parseIntervals(configData.optJSONArray("preloadTimeInterval"));
                    configOfflineNews.pushIntervals = OfflineInterval.Parser.parseIntervals(configData.optJSONArray("pushTimeInterval"));
                    // The fallback string is used only when the key is absent.
                    configOfflineNews.returnScenario = configData.optString("returnScenario", "0x018131");
                    configOfflineNews.pushContents = OfflinePushContent.Parser.parseContents(configData.optJSONArray("pushContent"));
                    JSONArray pushNetworkList = configData.optJSONArray("pushNetworkList");
                    // With no list or an empty one, wifi becomes the only push network. This
                    // default is applied only when configData exists; otherwise pushNetworks stays
                    // empty.
                    if (null != pushNetworkList && pushNetworkList.length() > 0) {
                        for (int i = 0; i < pushNetworkList.length(); ++i) {
                            configOfflineNews.pushNetworks.add(pushNetworkList.getString(i));
                        }
                    } else {
                        configOfflineNews.pushNetworks.add("wifi");
                    }
                }
            } catch (Exception e) {
                // A failure part way through keeps the values already set and returns the partly
                // filled object.
                e.printStackTrace();
            }
            return configOfflineNews;
        }
    }
}
