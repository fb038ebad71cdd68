package com.zenrelio.keyboard.net;

import android.content.Context;

import com.zenrelio.keyboard.di.network.NetworkModule;

/**
 * Hands out the Retrofit clients of the back ends the app talks to. DIRECT is the app's own back end, reached with
 * the same HTTP client, base URL and JSON converter as the rest of the app (NetworkModule); ZOMATO is the restaurant
 * search, which the same back end serves.
 */
public final class NetService {

    public enum ApiType {
        DIRECT,
        ZOMATO
    }

    private static volatile Api directApi;

    private NetService() {
    }

    public static Api getApi(ApiType type, Context context) {
        if (directApi == null) {
            synchronized (NetService.class) {
                if (directApi == null) {
                    directApi = NetworkModule.INSTANCE
                            .provideRetrofit(NetworkModule.INSTANCE.provideOkHttpClient())
                            .create(Api.class);
                }
            }
        }
        return directApi;
    }
}
