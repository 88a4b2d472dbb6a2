/* Stand-in for Unity Ads' metadata.PlayerMetaData (not served here): only the members this SDK's Unity Ads adapter calls. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData {

    private static String committedServerId;

    private String serverId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void commit() {
        committedServerId = serverId;
    }
}
