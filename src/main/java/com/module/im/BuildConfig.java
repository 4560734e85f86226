package com.module.im;

public final class BuildConfig {
}
