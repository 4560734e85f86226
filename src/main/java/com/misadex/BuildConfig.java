package com.misadex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
