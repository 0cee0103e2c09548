/*
 * Receives each bridge result as one JSON string for the host.
 */
package com.obvelix.three.callback;

public interface BridgeCallback {

    void bridgeResult(String result);

}
