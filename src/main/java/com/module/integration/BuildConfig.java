package com.module.integration;

public final class BuildConfig {
}
