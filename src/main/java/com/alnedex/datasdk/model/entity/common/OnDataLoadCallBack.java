/*
 * Receives a load's outcome: onSuccess gets the result, and onError gets the HTTP status, the JSON
 * body and a message.
 */
package com.alnedex.datasdk.model.entity.common;

import org.json.JSONObject;

public interface OnDataLoadCallBack<T> {
    public void onSuccess(T success);//请求获取成功
    public void onError(int httpStatus,JSONObject jsonObject,String errorMessage);//请求获取失败
}
