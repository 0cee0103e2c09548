/*
 * Gson reads and writes these fields directly, so each field name is its JSON key. Renaming a
 * field changes what both the server and the game see.
 */
package com.obvelix.three.net.bean;

/**
 * An answer of the game API, and the result that BridgeManager sends back to the game as JSON.
 */
public class NetResultBean {

    /**
     * In the results sent to the game, 200 marks success and values such as 203 to 207 mark a
     * failure, as the tests show.
     */
    private int status;
    private String msg;
    /**
     * This is the type of the game message being answered, for example 3 for a purchase, 6 for a
     * visitor login and 7 for an email login.
     */
    private int type;
    private String token;
    private String account;
    private String name;
    private String sandbox;
    /**
     * Because this is an int, Gson always writes it, as 0 when nothing set it, so every result in
     * the tests carries is_register.
     */
    private int is_register;
    private String order_sn;
    /**
     * This is null unless set, and a null is left out of the JSON. When present, its int fields
     * version and is_force are always written, which is why a purchase result shows them as 0.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSandbox() {
        return sandbox;
    }

    public int getIs_register() {
        return is_register;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The upgrade answer (version, url, is_force) or a checked order (sku_id and its price).
     */
    public static class DataBean {
        private int version;
        private String url;
        private int is_force;
        private String sku_id;
        private String price_amount_micros;
        private String price_currency_code;

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public int getIs_force() {
            return is_force;
        }

        public String getSku_id() {
            return sku_id;
        }

        public String getPrice_amount_micros() {
            return price_amount_micros;
        }

        public String getPrice_currency_code() {
            return price_currency_code;
        }
    }
}
