package com.module.main;

public final class BuildConfig {
        public static final String[] processSuffixes = new String[]{":app_news", ":app_im", ":app_circle", ":app_integration"};
}
