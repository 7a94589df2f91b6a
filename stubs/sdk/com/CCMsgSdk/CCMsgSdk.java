// Stand-in for the live room's message service (com.CCMsgSdk), which is not here: a small
// replacement that keeps the settings it is given and hands out the messages queued for it.
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCMsgSdk {
    private static CCMsgSdk sInstance;

    /** The last value given to control() for each subcommand. */
    public final Map<String, Integer> settings = new HashMap<>();
    private final List<String> mMessages = new ArrayList<>();

    private CCMsgSdk() {
    }

    public static synchronized CCMsgSdk shareInstance() {
        if (sInstance == null) {
            sInstance = new CCMsgSdk();
        }
        return sInstance;
    }

    public synchronized int control(String subcmd, int value) {
        settings.put(subcmd, value);
        return 0;
    }

    /** Queues a message for the next fetchMessage(), as the room's server would. */
    public synchronized void postMessage(String msg) {
        mMessages.add(msg);
    }

    /** The messages queued since the last call, in order; the queue is left empty. */
    public synchronized List<String> fetchMessage() {
        List<String> out = new ArrayList<>(mMessages);
        mMessages.clear();
        return out;
    }
}
