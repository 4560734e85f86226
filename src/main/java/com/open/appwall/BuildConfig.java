package com.open.appwall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
