package com.zenrelio.keyboard.net;

import com.zenrelio.keyboard.net.responses.OnlineTokenPromoResponse;

import com.zenrelio.keyboard.models.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface of the app's back end for the promotions.
 */
public interface Api {

    /** The "1 GB" promotion token for an advertising ID; the same ID always gets the same token. */
    @GET("/promo/token")
    Call<OnlineTokenPromoResponse> getTokenPromo(@Query("advertisingId") String advertisingId);

    /** The translation of q from source (empty: detect) into target. */
    @GET("/translate")
    Call<BaseResponse<String>> translate(@Query("q") String q, @Query("source") String source, @Query("target") String target);
}
