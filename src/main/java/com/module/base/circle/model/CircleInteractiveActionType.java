package com.module.base.circle.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 圈子互动类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CircleInteractiveActionType {
}
