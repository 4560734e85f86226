package com.alnedex.datasdk;

public final class BuildConfig {
}
