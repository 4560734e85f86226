/*
 * Receives either the result of a circle request or a failure message.
 */
package com.module.base.circle.model;

public interface ICircleResponseCallback<T> {

    void onSuccess(T result);

    void onFailure(String msg);

}
