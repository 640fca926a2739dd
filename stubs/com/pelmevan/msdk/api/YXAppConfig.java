// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): the app's game and platform ids.
package com.pelmevan.msdk.api;

public class YXAppConfig {
    private final String gameid;
    private final String ptid;

    public YXAppConfig(String gameid, String ptid) {
        this.gameid = gameid;
        this.ptid = ptid;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPtid() {
        return ptid;
    }
}
