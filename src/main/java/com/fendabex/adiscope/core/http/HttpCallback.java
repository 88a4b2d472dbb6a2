/*
 * Receives an enqueued call's response or its thrown error.
 */
package com.fendabex.adiscope.core.http;

public interface HttpCallback<T> {
    void onResponse(HttpCall<T> call, Response<T> response);

    void onFailure(HttpCall<T> call, Throwable t);
}
