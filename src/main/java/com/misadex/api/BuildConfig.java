package com.misadex.api;

public final class BuildConfig {
}
