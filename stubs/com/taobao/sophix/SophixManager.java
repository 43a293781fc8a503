/*
 * Stand-in for the hot-patch service's client, which no registry serves and whose server is not
 * here: the query only logs that there is no patch to load.
 */
package com.taobao.sophix;

import android.util.Log;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs in this stub, unlike the real client, which asks its server for a new patch.
     */
    public void queryAndLoadNewPatch() {
        Log.i("SophixManager", "queryAndLoadNewPatch: no patch server, nothing loaded");
    }
}
