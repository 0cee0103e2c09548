package com.obvelix.three.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the bridge messages and results.
 */
public class GsonUtil {

    private static final GsonUtil instance = new GsonUtil();
    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return instance;
    }

    public <T> T jsonToBean(String json, Class<T> type) {
        // A null json gives null.
        return gson.fromJson(json, type);
    }

    /**
     * Null fields are left out of the JSON.
     */
    public String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
