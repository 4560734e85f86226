/*
 * Polls a circle red dot endpoint on the timer of CircleRedDotBaseController and accepts control
 * through string commands passed to call. Each successful poll takes the next polling interval and
 * the red dot type from the server. The listener is told only when the dot is on, and the base
 * class gets every visibility change.
 */
package com.module.circle.home.controller;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.circle.home.controller.RedDotListener;
import com.module.circle.XZCircleDataAgent;

import org.json.JSONObject;

@Route(path = "/circle/redDot")
public class CircleHomeRedDotController extends CircleRedDotBaseController {
    private int redDotType = 0;
    private RedDotListener redDotListener;

    public CircleHomeRedDotController(){
        // Five-minute default interval, used until a response supplies requestInterval.
        delayMillis = 5 * 60 * 1000;
    }

    @Override
    public void onTick() {
        XZCircleDataAgent.getCircleTopRedDot(new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The server may change the interval on every poll; a missing field resets it to
                // five minutes.
                delayMillis = object.optLong("requestInterval", 5 * 60 * 1000);
                redDotType = object.optInt("redDotType", 0);
                if (object.optInt("redDot") == 1) {
                    if(redDotListener != null) {
                        redDotListener.onLoadCircleRedDot(redDotType);
                    }
                    onVisibilityChanged(true);
                } else {
                    // The type is cleared when the dot is off, so it only holds a value while the
                    // dot shows.
                    redDotType = 0;
                    onVisibilityChanged(false);
                }
            }

            @Override
            public void onError(int errorId, JSONObject errorData, String errorMsg) {
                // On failure the next poll is scheduled here and the dot is hidden.
                scheduleTick();
                onVisibilityChanged(false);
            }
        });
    }

    private void setRedDotListener(RedDotListener listener) {
        this.redDotListener = listener;
    }

    private void onDestroy() {
        stopTick();
        redDotListener = null;
    }

    @Override
    public Object call(String cmd, Object... args) {
        // Commands must match exactly, and setRedDotListener needs a RedDotListener as its first
        // argument. Unknown commands do nothing here, and every command, handled or not, is also
        // passed to the base class's call.
        if (cmd.equals("setRedDotListener")) {
            setRedDotListener((RedDotListener) args[0]);
        } else if (cmd.equals("loadRedDotInfo")) {
            onTick();
        } else if (cmd.equals("beginLoadRedDot")) {
            scheduleTick();
        } else if (cmd.equals("stopLoadRedDot")) {
            stopTick();
        } else if (cmd.equals("continueLoadRedDot")) {
            checkTick();
        } else if (cmd.equals("pauseLoadRedDot")) {
            cancelTick();
        } else if (cmd.equals("onDestroy")) {
            onDestroy();
        }
        return super.call(cmd, args);
    }
}
