/*
 * Concrete MsgHttpEvent for callers that need no error handling: it offers the host and command
 * constructors, and its OnError just returns 0.
 */
package com.hs.http;

public class SyncMsgHttpEvent extends MsgHttpEvent {

    public SyncMsgHttpEvent(String strHost, String strCMD) {
        super(strHost, strCMD);
    }

    public SyncMsgHttpEvent(String strHost, String strIP, int nPort, String strCMD) {
        super(strHost, strIP, nPort, strCMD);
    }

    public int OnError(HttpError httpError) {
        return 0;
    }
}
