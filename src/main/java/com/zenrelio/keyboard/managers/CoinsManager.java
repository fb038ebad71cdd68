package com.zenrelio.keyboard.managers;

import com.zenrelio.keyboard.AchievementRepository;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;

/**
 * Credits the coins the user earns.
 */
public class CoinsManager {
    private static CoinsManager instance;

    private CoinsManager() {
    }

    public static synchronized CoinsManager getInstance() {
        if (instance == null) {
            instance = new CoinsManager();
        }
        return instance;
    }

    /**
     * Adds the coins of a claimed achievement to the achievement coins.
     * @param achievementId The id of the achievement.
     */
    public void addAchievementCoins(String achievementId) {
        AchievementModel model = AchievementRepository.getInstance().getAchievement(achievementId);
        if (model != null) {
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setAchievementCoins(preferences.getAchievementCoins() + model.getCoins());
        }
    }
}
