/*
 * Groups an empty source-retained annotation and two empty key interfaces under one namespace.
 */
package com.misadex.api.rtb.kika;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface KikaConstant {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdFormat {
    }

    interface ResponseKey {
    }

    interface RequestKey {
    }
}
