package com.alnedex.libcore;

public final class BuildConfig {
}
