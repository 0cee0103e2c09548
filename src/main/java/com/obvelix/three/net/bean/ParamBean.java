/*
 * A plain holder for an action request: an int type code chosen from the constants here, plus a
 * nested DataBean with the values for that action. Nothing ties a code to the fields it needs, and
 * no setter checks its input, so any int or a null data object is accepted.
 */
package com.obvelix.three.net.bean;

public class ParamBean {

    /**
     * Codes 1 to 5 cover a dialog, sharing, payment and logout from two sign-in providers.
     */
    public static final int NEED_DIALOG = 1;
    public static final int SHARE_FACEBOOK = 2;
    public static final int PAY_GOOGLE = 3;
    public static final int LOGOUT_GOOGLE = 4;
    public static final int LOGOUT_FACEBOOK = 5;

    /**
     * Codes 6 to 12 cover the login modes, registration, logout and logging; codes 13 to 18
     * follow.
     */
    public static final int LOGIN_VISITOR = 6;
    public static final int LOGIN_USER = 7;
    public static final int LOGIN_GOOGLE = 8;
    public static final int LOGIN_FACEBOOK = 9;
    public static final int REGISTER = 10;
    public static final int LOGOUT = 11;
    public static final int LOGGING = 12;

    public static final int ACHIEVE_LEVEL = 13;//达到关卡
    public static final int LEVEL_UP = 14;//等级升级
    public static final int SPEND_COIN = 15;//金币消费
    public static final int EARN_COIN = 16;//金币获得
    public static final int UPGRADE = 17;//版本更新
    public static final int SERVER = 18;//区服

    /**
     * Kept as a bare int, so a value outside 1 to 18 is stored as given.
     */
    private int type;
    /**
     * Stays null until setData is called.
     */
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Static, so it can be built on its own and attached later with setData.
     */
    public static class DataBean {
        /**
         * Field names are in snake case, so a mapper that matches field names sees keys such as
         * sku_id unchanged.
         */
        private String sku_id;
        /**
         * An int that defaults to 0 when never set, so an unset share type reads the same as an
         * explicit 0.
         */
        private int share_type;
        private String out_trade_no;
        private String share_content;
        private String time;
        private String name;
        private String through;
        private String level;
        private String item_name;
        /**
         * Coin and diamond amounts are kept as strings, so this class does no arithmetic or range
         * check on them.
         */
        private String coin;
        private String diamond;
        /**
         * Also an int defaulting to 0, so server 0 and an unset server look alike.
         */
        private int server;

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public int getShare_type() {
            return share_type;
        }

        public void setShare_type(int share_type) {
            this.share_type = share_type;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getShare_content() {
            return share_content;
        }

        public void setShare_content(String share_content) {
            this.share_content = share_content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThrough() {
            return through;
        }

        public void setThrough(String through) {
            this.through = through;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getDiamond() {
            return diamond;
        }

        public void setDiamond(String diamond) {
            this.diamond = diamond;
        }

        public int getServer() {
            return server;
        }

        public void setServer(int server) {
            this.server = server;
        }
    }
}
