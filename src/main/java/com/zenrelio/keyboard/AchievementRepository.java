/*
 * Keeps one process-wide, lazily loaded list of achievement models, backed by a serialized
 * preference string. The first read loads the list from AppPreferences, reads return copies, and
 * every change rewrites the whole list through save. The public methods synchronize on the single
 * instance, so merging, replacing and saving happen as one step.
 */
package com.zenrelio.keyboard;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.utils.AppUtils;

import java.util.ArrayList;

/**
 * Keeps the achievements and their local state (claimed, time stamp) in the preferences AppPreferences reads them from.
 */
public class AchievementRepository {
    private static AchievementRepository instance;
    /**
     * Null until the first getAchievements call; it is never null after that.
     */
    private ArrayList<AchievementModel> achievements;

    private AchievementRepository() {
    }

    public static synchronized AchievementRepository getInstance() {
        if (instance == null) {
            instance = new AchievementRepository();
        }
        return instance;
    }

    public synchronized ArrayList<AchievementModel> getAchievements() {
        if (achievements == null) {
            achievements = AppPreferences.getInstance().readAchievements();
            if (achievements == null) {
                achievements = new ArrayList<>();
            }
        }
        // Returns a copy, so callers cannot resize or reorder the cached list, though the model
        // objects themselves are shared.
        return new ArrayList<>(achievements);
    }

    public synchronized AchievementModel getAchievement(String achievementId) {
        for (AchievementModel model : getAchievements()) {
            // Linear search; the first model with an equal id wins.
            if (model.getId().equals(achievementId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Replaces the achievements with freshly loaded ones, keeping the claims made on this device.
     */
    public synchronized void setAchievements(ArrayList<AchievementModel> loadedAchievements) {
        for (AchievementModel model : loadedAchievements) {
            // The old state is read before achievements is replaced, so claims made on this device
            // survive a reload. For example, a stored claimed model with time stamp T makes the
            // loaded model claimed with T.
            AchievementModel stored = getAchievement(model.getId());
            if (stored != null && stored.isClaimed()) {
                model.setClaimed(true);
                model.setTimeStamp(stored.getTimeStamp());
            }
        }
        // Copied so later changes to the caller's list do not reach the cache.
        achievements = new ArrayList<>(loadedAchievements);
        save();
    }

    public synchronized void saveAchievement(AchievementModel model) {
        // Called only to make sure the field is loaded before the loop uses it directly.
        getAchievements();
        boolean found = false;
        for (int i = 0; i < achievements.size(); i++) {
            if (achievements.get(i).getId().equals(model.getId())) {
                achievements.set(i, model);
                found = true;
                break;
            }
        }
        if (!found) {
            // A model with an unknown id is appended at the end.
            achievements.add(model);
        }
        save();
    }

    private void save() {
        // The whole list is serialized under pref_key_achievements_list, and apply writes it
        // asynchronously.
        Context context = RedrawApplication.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_key_achievements_list), AppUtils.serialize(achievements))
                .apply();
    }
}
