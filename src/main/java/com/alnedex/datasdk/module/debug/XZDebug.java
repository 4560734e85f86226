package com.alnedex.datasdk.module.debug;

import com.alnedex.core.log.CommonLog;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;

import org.json.JSONObject;

public class XZDebug {

    /**
     * Does nothing before the SDK has an app context or for a null log; the log window is shown
     * only when SDK debug is enabled.
     */
    public static void logDebug(final JSONObject log){
        if(XZSDKManager.appContext == null){
            return;
        }
        if(log == null){
            return;
        }
        if(XZSDKManager.isDebugEnabled()){
            LogWindowManager.showLog(log);
        }
        if(CommonLog.isDebug == true){
        }
    }
}
