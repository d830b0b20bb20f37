/*
 * Subclass of HSObject whose Init does no work and returns 0.
 */
package com.p2p.main;

public class HSPouApplication extends HSObject {

    public int Init() {
        return 0;
    }
}
