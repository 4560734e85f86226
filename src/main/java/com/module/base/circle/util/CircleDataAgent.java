/*
 * Static entry points that start XZDataAgent requests for group members and chat messages. Each
 * wraps the caller's OnDataLoadCallBack in a SimpleRequestCallback and overrides only
 * parseResponse, which sets what object the caller receives.
 */
package com.module.base.circle.util;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.chat.data.GroupUserInfo;

import org.json.JSONObject;

public class CircleDataAgent {

    /**
     * 加载群用户信息
     */
    public static void loadGroupUserInfo(String userId, final OnDataLoadCallBack<GroupUserInfo> onDataLoadCallBack) {
        XZDataAgent.loadGroupMembers(userId, new IRequestCallback.SimpleRequestCallback<GroupUserInfo>(onDataLoadCallBack) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                GroupUserInfo info = null;
                // Only a response whose code field is 200 is mapped; any other code or a null body
                // yields null.
                if( json !=null && json.optInt("code") == 200){
                    // Gson maps the whole response object, top-level fields included, onto
                    // GroupUserInfo.
                    info =  new Gson().fromJson(json.toString(),GroupUserInfo.class);
                }
                return info;
            }
        });
    }


    /**
     * 发送网络请求
     */
    public static void sendChatMessage(String method, String path,String params,final OnDataLoadCallBack onDataLoadCallBack) {
        XZDataAgent.sendChatMessage(method, path,params,new IRequestCallback.SimpleRequestCallback<JSONObject>(onDataLoadCallBack) {
            @Override
            public Object parseResponse(JSONObject json) {
                // No parsing: the raw response JSON is handed to the caller unchanged.
                return json;
            }
        });
    }


    /**
     * 发送网络请求
     */
    public static void sendChatMessageAlt(String method, String path,String params,final OnDataLoadCallBack onDataLoadCallBack) {
        // Same pass-through as sendChatMessage, but sent through XZDataAgent.sendChatMessageAlt.
        XZDataAgent.sendChatMessageAlt(method, path,params,new IRequestCallback.SimpleRequestCallback<JSONObject>(onDataLoadCallBack) {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }
        });
    }




}
