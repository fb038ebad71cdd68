package com.zenrelio.keyboard.app.googleapi;

/**
 * Receives the place the keyboard's share-location button found.
 */
public interface LocationRetreivedListener {

    /**
     * @param locationAddress The address lines of the place.
     * @param locationUrl A Google Maps link to the place.
     */
    void onLocationRetrieved(String locationAddress, String locationUrl);
}
