package com.obvelix.three.callback;

/**
 * Facebook share results that ShareManager reports to BridgeManager.
 */
public interface ShareCallback {

    void shareSuccess();

    void shareFail(String msg);

    void needInstall(String msg);

    void cancel();

    /**
     * Same parameter order as LoginCallback.onException: message, type, then code.
     */
    void onException(String msg, int type, int code);
}
