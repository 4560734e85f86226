/*
 * Handles an install broadcast whose "referrer" extra is a query string such as
 * "utm_source=h5share&contentid=9". The pairs are turned into a JSON object. When utm_source is
 * "h5share", selected keys are saved to SharedPreferenceStorage under "referer_" names. Whenever
 * the intent has extras, the referrer is then handed to MustParam as psrc and to XZSDKManager as
 * channel, as JSON text when it was non-empty.
 */
package com.module.base.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.se.config.MustParam;

/**
 *接受 google play商店的安装事件
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogFactory.createLog().i("InstallReceiver, Received install event");
    	Bundle extras = intent.getExtras();
    	
    	if (extras != null) {
    	    String referrer = extras.getString("referrer");
    	    LogFactory.createLog().i("InstallReceiver, Referer is: " +referrer);
    	    
    		if(!TextUtils.isEmpty(referrer)){
        	    // Example: "a=1&&b=2=3&c=4" gives pieces "a=1", "", "b=2=3", "c=4"; the empty
        	    // piece and "b=2=3", which splits into three parts, are logged and dropped,
        	    // leaving {"a":"1","c":"4"}. "a=" is dropped too, since split discards the
        	    // trailing empty value.
        	    String[] parameters = referrer.split("&");
        	    int parametersLength = parameters.length;
        	    JsonObject parameterMaps = null;
        	    parameterMaps = new JsonObject();
        		
        	    for(String parameter: parameters){
                    if (TextUtils.isEmpty(parameter)) {
						LogFactory.createLog().i("parameter is null !!!");
					}else{
						String[] parameterElements = parameter.split("=");
						if (parameterElements.length == 2) {
							// A repeated key overwrites the earlier value, so the last occurrence
							// wins.
							parameterMaps.addProperty(parameterElements[0],parameterElements[1]);
						}else{
							LogFactory.createLog().i("parameterMaps error !!!");
						}
					}

        	    }

        	    // From here on referrer holds the JSON text, which is what MustParam and
        	    // XZSDKManager receive below.
        	    referrer = parameterMaps.toString();
					
        	    LogFactory.createLog().i("referrer: " +referrer);
    	    	
    	    	if (parameterMaps.has("utm_source")
    	    			&& "h5share".equals(parameterMaps.get("utm_source").getAsString())) {
					if (parameterMaps.has("contentid")) {
						String contentid = parameterMaps.get("contentid").getAsString();
						String linktype = parameterMaps.has("linktype") ? parameterMaps.get("linktype").getAsString() : null;
						LogFactory.createLog().d("contentid="+contentid
								+",linktype="+linktype);
						if (StringUtils.isEmpty(linktype)) {
							// A missing or empty linktype is stored as "2".
							linktype = String.valueOf(2);
						}
						SharedPreferenceStorage.putString(context,"referer_contentid",contentid);
						SharedPreferenceStorage.putString(context,"referer_linktype",linktype);
					}
					
					if (parameterMaps.has("circleId")) {
						String circleId = parameterMaps.get("circleId").getAsString();
						SharedPreferenceStorage.putString(context,"referer_circleId",circleId);
						
						// postId is only read when circleId is present; an empty postId is not
						// stored, while an empty circleId is.
						if (parameterMaps.has("postId")) {
							String postId = parameterMaps.get("postId").getAsString();
							if (!TextUtils.isEmpty(postId)) {
								SharedPreferenceStorage.putString(context,"referer_postId",postId);
							}
							
						}
					}
					
					if (parameterMaps.has("ltk")) {
						String ltk = parameterMaps.get("ltk").getAsString();
						if (!TextUtils.isEmpty(ltk)) {
							SharedPreferenceStorage.putString(context,"referer_ltk",ltk);
						}
					}

    	    	}
    	    }
    	    // Runs for any non-null extras, so an empty or missing referrer is passed on as it was
    	    // received, possibly null.
    	    MustParam.getInstance(context.getApplicationContext()).setPsrc(
    	    		context.getApplicationContext(),referrer);
    	    
    	    XZSDKManager.setChannel(referrer);
    	}
    } 
}
