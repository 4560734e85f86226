package com.module.news;

public final class BuildConfig {
}
