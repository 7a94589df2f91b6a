package com.netease.ntunisdk.base.protocol;

import com.netease.ntunisdk.base.SdkMgr;

class ProtocolFinishRunnable implements Runnable {
    final ProtocolManager protocolManager;

    ProtocolFinishRunnable(ProtocolManager protocolManager) {
        this.protocolManager = protocolManager;
    }

    /**
     * Reports protocol finish with code 3 through the global SdkMgr instance.
     */
    public void run() {
        SdkMgr.getInst().protocolFinish(3);
    }
}
