/*
 * Keeps the signed-in user as a single shared instance and mirrors it in preferences as JSON.
 * Creation loads the stored user. Both the constructor and setUser pass a non-empty loginToken to
 * XZSDKManager.setProductId. logout clears the token, the stored copy and the field together, but
 * only after the server answers with code "200". Stored data is keyed by device id, so the same
 * key must be derived each time for a saved user to be found again.
 */
package com.module.base.application;

import android.content.Context;

import com.alnedex.core.Manager;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.TelephonyManagerUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.UserAccount;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZCallback;
import com.module.base.user.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PiAccountManager extends Manager{
    
    private static PiAccountManager instance;

    private Context         context;
    
    private User user;
    
    private UserAccount userAccount;
    
    private PiAccountManager(Context context){
        this.context = context;
        user = loadUser(context);
        if(user != null && !StringUtils.isEmpty(user.loginToken)){
            XZSDKManager.setProductId(user.loginToken);
        }
    }
    
    /**
     * register is called with the given token on every call, not only when the instance is first
     * created; the context is used only on creation, and later contexts are ignored.
     */
    public synchronized static PiAccountManager getInstance(Context context,String token){
        if(instance == null){
            instance = new PiAccountManager(context);
        }
        instance.register(token);
        return instance;
    }
    

    public User getUser() {
        return user;
    }

    /**
     * A null user clears the field but leaves the stored JSON, since saveUser returns early for
     * null; a new instance built later would load that stored user again.
     */
    public  void setUser(User user,Context context) {
        this.user = user;
        if(user != null && !StringUtils.isEmpty(user.loginToken)){
            XZSDKManager.setProductId(user.loginToken);
        }
        saveUser(user,context);
    }
    

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public Boolean isCurrentUser(String userId){
        // False when either the user or the id is null; otherwise compares userId exactly.
        if(user != null && userId != null)
            if(user.userId.equals(userId))
                return true;
        return false;
    }
    
    public void request(int platfrom,String path, String method,String urlKey, JSONObject postJSON,IRequestCallback requestCallback){
        // The platform number is sent as its decimal string, e.g. 3 becomes "3".
        XZDataAgent.loginThirdParty(path, String.valueOf(platfrom), method,urlKey, postJSON,requestCallback);
    }
    
    public void logout(final Context context,final XZCallback<String> callback){
        XZDataAgent.logout(new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject response) {
                return callback.parseResponse(response);
            }

            @Override
            public void onResult(Result result) {
                JSONObject jsonObject = (JSONObject)result.getData();
                String code = jsonObject.optString("code");
                // Any other code leaves the user signed in, and the callback is not called.
                if("200".equals(code)){
                    removeUser(context);
                    XZSDKManager.setProductId(null);
                    user = null;
                    if(callback != null){
                        // Called with null as the result.
                        callback.onResult(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, JSONObject response, String message) {
                // Errors are only logged; the user and the callback are left untouched.
                log.i("logout onfailure");
            }
        });
    }
    
    private void removeUser(Context context){
        SPUtils.remove(context, getUserKey(context));
    }
    
    private void saveUser(User user,Context context) {
        if(user == null){
            return;
        }
        SPUtils.put(context, getUserKey(context), user.toJson());
    }
    
    private User loadUser(Context context) {
        String userJson = (String) SPUtils.get(context, getUserKey(context), "");
        log.d("userJson:"+userJson);
        User user = null;
        if(!StringUtils.isEmpty(userJson)){
            try {
                user = User.fromJson(new JSONObject(userJson));
            } catch (JSONException e) {
                log.e(e);
            }
        }
        return user;
    }
    
    private String getUserKey(Context context){
        // Example: deviceId "abc" gives key "new_userabc". With no deviceId, the Android app id
        // from TelephonyManagerUtils is used instead, so data saved under one key is not found
        // under the other.
        if(StringUtils.isNotEmpty(DeviceConfig.deviceId)){
            return "new_user"+DeviceConfig.deviceId;
        }else{
            return "new_user"+TelephonyManagerUtils.getAndroidAppId(context);
        }
    }
    

    @Override
    protected void release() {
        // Drops the shared instance, so the next getInstance builds a fresh one and reloads the
        // user from preferences.
        instance = null;
        context = null;
        log.i("PiAccountManager release");
    }
}
