/*
 * Groups circle-module constants under nested interfaces and annotation types, each of which
 * declares no members.
 */
package com.module.base.circle.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CircleConstants {


    interface ErrorCode {
    }

    interface BundleKey {

    }

    interface TimeInterval{
    }

    interface ShareP {
    }


    /**
     * SOURCE retention means these annotations exist only for compile-time checks and are absent
     * from the class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ContentType{}



    @Retention(RetentionPolicy.SOURCE)
    @interface COrPType {}


    @Retention(RetentionPolicy.SOURCE)
    @interface PostState {}


    interface Report {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ManagerCircleUserStatus {}



}
