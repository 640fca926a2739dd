// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): its init and login flags.
package com.pelmevan.msdk;

public class BaseYXMCore {
    public static boolean isInitSuccess;
    public static boolean isLoginSuccess;
}
