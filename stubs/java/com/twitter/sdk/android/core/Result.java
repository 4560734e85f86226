// Stand-in for com.twitter.sdk.android.core.Result (Twitter Kit, not served): the data a call answered with.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
