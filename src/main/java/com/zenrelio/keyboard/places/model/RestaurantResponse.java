/*
 * Gson model for a JSON object holding one nested "restaurant" entry. That entry has a URL, a
 * name, a thumbnail string and a Location2 that is filled in from the nested "location" object.
 */
package com.zenrelio.keyboard.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestaurantResponse {

    @SerializedName("restaurant")
    @Expose
    public RestaurantResponse.Restaurant restaurant;

    /**
     * Fields stay null when their JSON key is missing.
     */
    public static class Restaurant {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("location")
        @Expose
        public Location2 location;
        @SerializedName("thumb")
        @Expose
        public String thumb;
    }
}
