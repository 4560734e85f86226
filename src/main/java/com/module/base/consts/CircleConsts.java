/*
 * Declares three annotation types with SOURCE retention and no members, so the compiler drops them
 * after checking.
 */
package com.module.base.consts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleConsts {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ControllerType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RedDotType {
    }

}
