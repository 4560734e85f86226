/*
 * Builds a new editing controller from an integer type: 1 description, 2 title, 3 chat name, 4
 * public notice, 5 nickname. ControllerType has no members and is kept only in source. It marks
 * the parameter and has no runtime effect.
 */
package com.module.circle.setting.controller;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleNoticeFactory {

    /**
     * 控制器type
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControllerType{

    }

    public CircleNoticeController createController(@ControllerType int controllerType,Context context){
        switch (controllerType){
            case 1:

                return new CircleNoticeDescController(context);
            case 2:

                return new CircleNoticeTiTleController(context);
            case 3:
                return new CircleNoticeChatNameController(context);
            case 4:
                return new CircleNoticePublicController(context);
            case 5:
                return new CircleNoticeNickNameController(context);
        }
        // Any other type returns null, so callers must check the result before calling setView.
        return null;
    }
}
