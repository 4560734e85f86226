// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): configures the SDK (channel) and starts the event manager.
package com.huawei.hianalytics.v2;

import android.content.Context;

import com.huawei.hianalytics.core.event.EventManager;
import com.huawei.hianalytics.core.util.SdkConfig;

public final class HiAnalyticsConf {
    private HiAnalyticsConf() {
    }

    public static final class Builder {
        private final Context context;
        private String channel = "";

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public void create() {
            SdkConfig.setChannel(channel);
            EventManager.getInstance().init(context);
            HiAnalytics.initialized = true;
        }
    }
}
