/*
 * Gson model for a place's location, with address, latitude and longitude all kept as strings
 * exactly as they arrive in JSON.
 */
package com.zenrelio.keyboard.places.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location2 {

    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("latitude")
    @Expose
    public String latitude;
    @SerializedName("longitude")
    @Expose
    public String longitude;

}
