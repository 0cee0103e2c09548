package com.obvelix.three.net;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.obvelix.three.R;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the game API at base_url. Every request goes through RequestInterceptor, answers
 * are decoded with Gson and calls come back as RxJava observables.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Built on first use; later calls ignore the context and return the same instance, so base_url
     * is read once.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null) {
            retrofit = build(context.getString(R.string.base_url));
        }
        return retrofit;
    }

    /**
     * Package-private so that PointClient can build its own instance the same way.
     */
    static Retrofit build(String baseUrl) {
        // Each build makes its own OkHttpClient, so the two Retrofits share no connection pool.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
