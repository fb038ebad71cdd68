package com.parse;

/**
 * Test host: stands in for the Parse server's anonymous log-in (the Parse issue runs the real server), by making an
 * anonymous user with the given object id the app's current Parse user, as a finished anonymous log-in leaves it.
 */
public final class ParseTestUser {
    public static void logInAnonymously(String objectId) throws ParseException {
        ParseUser user = ParseObject.createWithoutData(ParseUser.class, objectId);
        user.putAuthData(ParseAnonymousUtils.AUTH_TYPE, ParseAnonymousUtils.getAuthData());
        ParseTaskUtils.wait(ParseUser.getCurrentUserController().setAsync(user));
    }
}
