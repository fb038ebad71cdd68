package com.zenrelio.keyboard.app.googleapi.models;

import java.io.Serializable;

/**
 * The stored state of one Play Games achievement: whether its reward was claimed and how many coins it gives.
 * AppPreferences keeps a Java-serialised list of them.
 */
public class AchievementModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean claimed;
    private int coins;

    public boolean isClaimed() {
        return claimed;
    }

    public int getCoins() {
        return coins;
    }
}
