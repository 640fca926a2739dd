package com.xy.core.interfaces;

/**
 * Answer of an SDK call: the result to onSuccess, an error message to onFailure.
 */
public interface UnionCallBack<T> {
    void onSuccess(T t);

    void onFailure(String msg);
}
