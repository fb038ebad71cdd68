/*
 * Stand-in for com.google.android.gms:play-services-games (not served here, and Play Games needs the Play services
 * app, which can't run here): the status codes the games API answers with.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }
}
