package com.module.circle.home;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * CircleHomeListType annotator
 * <p>
 * 圈子首页信息流类型
 */

@Retention(RetentionPolicy.SOURCE)
public @interface CircleHomeListType {
}
