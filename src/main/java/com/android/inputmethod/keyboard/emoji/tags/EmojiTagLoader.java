/*
 * Builds a Retrofit client whose calls never reach the network: an interceptor answers each
 * request from bundled assets, and Jackson turns the JSON body into a SpecificationLDML. getLdml
 * runs the call synchronously on the calling thread. If the first attempt throws IOException, it
 * retries once with the fixed locale "tr" and returns null if that also fails.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class EmojiTagLoader {

    private static final String TAG = "EmojiTagLoader";

    protected Context mContext;

    protected EmojiTagsService mTagService;

    public EmojiTagLoader(Context context) {
        mContext = context;
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        httpClientBuilder.addInterceptor(new LocalXmlInterceptor(mContext));

        // Mapping is strict: any JSON property without a matching field fails parsing with a
        // Jackson exception. That exception is an IOException, so it takes the fallback path in
        // getLdml.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
                .configure(DeserializationFeature.UNWRAP_ROOT_VALUE, false);

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://assets.content/")
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(httpClientBuilder.build())
                .build();

        mTagService = retrofit.create(EmojiTagsService.class);
    }

    /**
     * Blocks until the asset is read and parsed, so it should not be called on a thread that must
     * stay responsive.
     */
    public SpecificationLDML getLdml(String locale){
        Call<SpecificationLDML> call = mTagService.getLdml(locale);
        try {
            return call.execute().body();
        } catch (IOException e) {
            Call<SpecificationLDML> call2 = mTagService.getLdml("tr");
            try {
                return call2.execute().body();
            } catch (IOException e2) {
                Log.e(TAG,"getLdml",e2);
                return null;
            }
        }
    }
}
