package com.obvelix.three.callback;

/**
 * Clicks in the account and upgrade dialogs that DialogManager hands to BridgeManager.
 */
public interface DialogCallback {

    /**
     * These three take no arguments; only the email login and register carry the typed form.
     */
    void clickGGLogin();

    void clickFBLogin();

    void clickVTLogin();

    void clickUserLogin(String account, String password);

    void clickRegister(String account, String password);

    /**
     * The in-progress account switch was cancelled from IngDialog.
     */
    void clickChange();

    void cancelUpdate();
}
