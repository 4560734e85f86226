// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): shared constants.
package com.norlanex.mdt.sdk.util;

import java.nio.charset.Charset;

public final class Constants {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Constants() {
    }
}
