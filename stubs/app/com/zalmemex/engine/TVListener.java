/*
 * Stand-in for the P2P engine's callback interface (the native engine can't be had); each
 * callback carries a JSON string.
 */
package com.zalmemex.engine;

public interface TVListener {
    void onInited(String data);

    void onStart(String data);

    void onPrepared(String data);

    void onInfo(String data);

    void onStop(String data);

    void onQuit(String data);
}
