// Small working replacement for the afinal HTTP client (not served here): the answer of a request,
// handed over on the main thread.
package com.pelmevan.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
