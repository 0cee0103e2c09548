package com.obvelix.three.net;

import android.content.Context;

import com.obvelix.three.R;

import retrofit2.Retrofit;

/**
 * Retrofit for the point-tracking server at point_url, built as RetrofitClient builds its own.
 */
public class PointClient {

    private static Retrofit retrofit;

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null) {
            // A separate Retrofit because a Retrofit has one base URL; the interceptor and
            // converters match RetrofitClient's.
            retrofit = RetrofitClient.build(context.getString(R.string.point_url));
        }
        return retrofit;
    }
}
