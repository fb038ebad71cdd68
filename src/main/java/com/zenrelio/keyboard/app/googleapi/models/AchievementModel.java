package com.zenrelio.keyboard.app.googleapi.models;

import com.google.android.gms.games.achievement.Achievement;

import java.io.Serializable;

/**
 * The stored state of one Play Games achievement: its progress, whether its reward was claimed and how many coins
 * it gives. AppPreferences keeps a Java-serialised list of them.
 */
public class AchievementModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private boolean unlocked;
    private int currentSteps;
    private int totalSteps;
    private boolean claimed;
    private int coins;
    private long timeStamp;

    public AchievementModel(Achievement achievement) {
        id = achievement.getAchievementId();
        name = achievement.getName();
        unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
            totalSteps = Math.max(1, achievement.getTotalSteps());
            currentSteps = unlocked ? totalSteps : Math.min(achievement.getCurrentSteps(), totalSteps);
        } else {
            // a standard achievement is one step
            totalSteps = 1;
            currentSteps = unlocked ? 1 : 0;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Unlocks the achievement.
     * @return true if it was locked until now.
     */
    public boolean setUnlocked() {
        if (unlocked) {
            return false;
        }
        unlocked = true;
        currentSteps = totalSteps;
        return true;
    }

    /**
     * Adds one step of progress; the last step unlocks the achievement.
     * @return The progress in percent after this step, or -1 if the achievement was already unlocked.
     */
    public int increment() {
        if (unlocked) {
            return -1;
        }
        currentSteps++;
        if (currentSteps >= totalSteps) {
            setUnlocked();
            return 100;
        }
        return currentSteps * 100 / totalSteps;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
