/*
 * Specializes XZCallback to Result and offers two abstract adapters. The first attaches a request
 * id to every callback. The second turns a Result into calls on an OnDataLoadCallBack.
 */
package com.alnedex.datasdk.network;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;

import org.json.JSONObject;

public interface IRequestCallback extends XZCallback<Result> {
    /**
     * 请求读看结果适配接口
     */
    abstract class IRequestCallbackAdapter implements IRequestCallback{

        /**
         * Fixed at construction and passed unchanged to each of the three id-aware abstract
         * methods.
         */
        private long requestId;

        public IRequestCallbackAdapter(long requestId) {
            this.requestId = requestId;
        }

        @Override
        public Object parseResponse(JSONObject resp) {
            return parseResponse(requestId, resp);
        }

        @Override
        public void onResult(Result t) {
            onResult(requestId, t);
        }

        @Override
        public void onError(int code, JSONObject json, String msg) {
            onError(requestId, code, json, msg);
        }

        public abstract Object parseResponse(long requestId, JSONObject response);
        public abstract void onResult(long requestId, Result t);
        public abstract void onError(long requestId, int code, JSONObject json, String msg);
    }

    /**
     * 简要请求回调
     */
    abstract class SimpleRequestCallback<T>  implements IRequestCallback{
        private OnDataLoadCallBack<T> callback;

        protected SimpleRequestCallback(OnDataLoadCallBack<T> callBack) {
            this.callback = callBack;
        }

        @Override
        public void onResult(Result resultTemp) {
            // With no downstream callback both onResult and onError do nothing.
            if(callback == null) {
                return;
            }

            if (resultTemp != null) {
                // Code 1 is the success code XZNetRequest sets when parseResponse returned
                // non-null data; that data is cast to T without a check here.
                if(resultTemp.getCode() == 1) {
                    callback.onSuccess((T) resultTemp.getData());
                } else {
                    callback.onError(resultTemp.getCode(), resultTemp.getJson() , "err code " + resultTemp.getCode());
                }
            } else {
                // A null Result is reported as error code -5 with no JSON.
                callback.onError(-5, null, "err code result null");
            }
        }

        @Override
        public void onError(int code, JSONObject json, String msg) {
            if (callback == null) {
                return ;
            }
            callback.onError(code, json, msg);
        }
    }

}
