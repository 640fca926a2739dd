// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): the answer the game hears.
package com.pelmevan.msdk.api;

import android.os.Bundle;

public interface YXMResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
