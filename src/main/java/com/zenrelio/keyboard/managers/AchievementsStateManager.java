package com.zenrelio.keyboard.managers;

/**
 * Remembers whether the achievements changed (loaded, unlocked, claimed or synced) since the screens last showed them.
 */
public class AchievementsStateManager {
    private static AchievementsStateManager instance;
    private boolean achievementsChanged;

    private AchievementsStateManager() {
    }

    public static synchronized AchievementsStateManager getInstance() {
        if (instance == null) {
            instance = new AchievementsStateManager();
        }
        return instance;
    }

    public void setAchievementsChanged(boolean achievementsChanged) {
        this.achievementsChanged = achievementsChanged;
    }
}
