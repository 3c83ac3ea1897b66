/*
 * Stand-in for the com.zhy okhttputils library, which no package registry serves: only the members
 * this app calls, handing the HTTP work to OkHttp 2.7.5 (com.squareup.okhttp).
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * parseNetworkResponse runs off the main thread; onError and onResponse run on it.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
