package com.zenrelio.keyboard.net.responses;

/**
 * The back end's answer to a promo-token request, in its usual envelope: the data holds the token issued for an
 * advertising ID.
 */
public class OnlineTokenPromoResponse {

    private TokenPromo data;

    public TokenPromo getData() {
        return data;
    }

    public static class TokenPromo {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
