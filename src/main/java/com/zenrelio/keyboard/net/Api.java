package com.zenrelio.keyboard.net;

import com.zenrelio.keyboard.net.responses.OnlineTokenPromoResponse;

import com.zenrelio.keyboard.models.response.BaseResponse;
import com.zenrelio.keyboard.places.model.RestaurantResponse;
import com.zenrelio.keyboard.search.SearchResult;

import java.util.List;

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

    /** The web pages found for q (the keyboard's Google search panel). */
    @GET("/search/web")
    Call<BaseResponse<List<SearchResult>>> search(@Query("q") String q);

    /** The restaurants near lat,lon that match q (the keyboard's Zomato panel). */
    @GET("/restaurants/search")
    Call<BaseResponse<List<RestaurantResponse>>> searchRestaurants(@Query("q") String q, @Query("lat") double lat, @Query("lon") double lon);
}
