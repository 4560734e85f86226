/*
 * Holds process-wide static state for the app wall. setup stores the app identifier and the
 * event-analysis hook that the wall activity reads later. loadConfig starts a config request that
 * reports to the network object's own listener, and openAppWall launches the wall screen.
 */
package com.open.appwall;

import android.content.Context;

import com.open.appwall.network.impl.AbsConfigNetWork;
import com.open.appwall.ui.DefaultAppWallActivity;
import com.open.appwall.webview.IEventAnalysis;

public class AwMain {

    public static String appIdentifier = "";

    public static IEventAnalysis eventAnalysis;

    public static void setup(String appIdentifier, IEventAnalysis eventAnalysis){
        AwMain.appIdentifier = appIdentifier;
        AwMain.eventAnalysis = eventAnalysis;
    }

    public static void reset(){
        // reset sets both fields to null, not to the empty string that appIdentifier starts with.
        AwMain.appIdentifier = null;
        AwMain.eventAnalysis = null;
    }

    public static void loadConfig(AbsConfigNetWork absConfigNetWork){
        if(absConfigNetWork != null){
            absConfigNetWork.request(absConfigNetWork.listener);
        }
    }

    public static void openAppWall(Context context){
        DefaultAppWallActivity.launch(context);
    }
}
