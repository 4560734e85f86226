package com.module.circle;

public final class BuildConfig {
}
