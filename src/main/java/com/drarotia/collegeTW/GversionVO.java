package com.drarotia.collegeTW;

/**
 * The version server's answer, {"msg": N}: N is the newest game version.
 */
public class GversionVO {

    /**
     * Stays 0 when the answer has no msg field, as Gson then leaves the field unset.
     */
    private int msg;

    public int getMsg() {
        return msg;
    }
}
