/*
 * Declares a single onDestroy teardown method for controllers to implement.
 */
package com.module.circle.chat.controller;

public interface CircleBaseController {
    public void onDestroy();
}
