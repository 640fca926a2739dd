/*
 * Holds the host SDK version string as a mutable public static field.
 */
package com.xy.plugin_core.common;

public class DLHostSdkInfo {
    public static String HOST_SDK_VERSION = "8";
}
