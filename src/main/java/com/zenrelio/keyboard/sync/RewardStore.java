/*
 * Caches the purchased reward items and the custom keyboard slot count read from AppPreferences,
 * and recomputes coin totals from them. Both init and getInstance create the instance when it is
 * absent, so whichever runs first builds it. The constructor seeds default daily coin options when
 * none are saved. refresh sums claimed achievement coins and purchased item costs, writing each
 * total back only when it changed, and owns looks up an ID in the cached list.
 */
package com.zenrelio.keyboard.sync;

import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides information about purchased rewards.
 */
public class RewardStore {
    private static RewardStore instance;

    public static void init() {
        if (instance != null) {
            // Unlike CloudSync.init, a repeated call returns quietly.
            return; // a getInstance() before start-up got here made it already
        }
        instance = new RewardStore();
    }

    public static RewardStore getInstance() {
        if (instance == null) {
            instance = new RewardStore();
        }
        return instance;
    }

    public static class RewardItem implements Serializable {
        int itemId, cost;

        RewardItem(int itemId, int cost) {
            this.itemId = itemId;
            this.cost = cost;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof  RewardItem) {
                RewardItem otherItem = (RewardItem) other;

                // Equality compares only itemId, so two items with the same ID but different costs
                // are equal.
                return otherItem.itemId == this.itemId;
            }
            return false;
        }
    }

    /**
     * May be null if preferences return no list; owns treats that as owning nothing.
     */
    private ArrayList<RewardItem> rewards;
    private int unlockCount;

    private RewardStore() {
        // Check if there is anything already saved:
        if (AppPreferences.getInstance().getDailyCoinsOptions() == null) {
            // Seed the initial values:
            seedDefaults();
        }

        rewards = AppPreferences.getInstance().getPurchasedItems();
        unlockCount = AppPreferences.getInstance().getCustomKeyboardSlotsCount();
    }

    public void seedDefaults() {
        ArrayList<StoredId> defaults = new ArrayList<>();
        // The defaults are the two IDs 1 and 2.
        defaults.add(new StoredId(1));
        defaults.add(new StoredId(2));
        AppPreferences.getInstance().saveDailyCoinsOptions(defaults);
    }

    public boolean owns(int rewardId) {
        if (rewards == null) {
            return false;
        }

        // A linear scan by ID over the cached list.
        for (int i = 0; i < rewards.size(); i++) {
            if (rewardId == rewards.get(i).itemId) {
                return true;
            }
        }

        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void refresh() {
        int coins = 0;

        List<AchievementModel> allAchievements = AppPreferences.getInstance().readAchievements();
        if (allAchievements != null) {
            for (AchievementModel am : allAchievements) {
                if (am.isClaimed()) {
                    coins += am.getCoins();
                }
            }
        }

        // For example, claimed achievements worth 10 and 25 give 35, which is written only if the
        // stored value differs.
        if (coins != AppPreferences.getInstance().getAchievementCoins()) {
            AppPreferences.getInstance().setAchievementCoins(coins);
        }

        coins = 0;
        rewards = AppPreferences.getInstance().getPurchasedItems();

        if (rewards != null) {
            for (RewardItem item : rewards) {
                // Costs of every purchased item are summed, e.g. 50 and 100 give 150.
                coins += item.cost;
            }
        }

        if (coins != AppPreferences.getInstance().getThemesCoins()) {
            AppPreferences.getInstance().setThemesCoins(coins);
        }

        unlockCount = AppPreferences.getInstance().getCustomKeyboardSlotsCount();
    }
}
