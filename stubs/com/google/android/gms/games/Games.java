/*
 * Stand-in for com.google.android.gms:play-services-games (not served here, and Play Games needs the Play services
 * app, which can't run here): the legacy entry point to the achievements API. See achievement/Achievements.
 * The player's achievements are the ones a test gave setAchievements; a signed-in (connected) client loads them.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Games {

    private static List<Achievement> playerAchievements = new ArrayList<>();

    /** Test hook: the achievements the games server holds for the signed-in player. */
    public static void setAchievements(Achievement... achievements) {
        playerAchievements = new ArrayList<>(Arrays.asList(achievements));
    }

    public static final Achievements Achievements = new Achievements() {

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            // A signed-in (connected) client gets the player's achievements, any other "sign-in required".
            boolean connected = apiClient != null && apiClient.isConnected();
            final Status status = new Status(connected ? GamesStatusCodes.STATUS_OK : CommonStatusCodes.SIGN_IN_REQUIRED);
            final AchievementBuffer achievements = new AchievementBuffer(connected ? playerAchievements : new ArrayList<>());
            return PendingResults.immediatePendingResult(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return achievements;
                }

                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public void release() {
                    achievements.release();
                }
            });
        }

        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            // Nothing to report the unlock to here.
        }

        @Override
        public void increment(GoogleApiClient apiClient, String id, int numSteps) {
            // Nothing to report the progress to here.
        }
    };

    private Games() {
    }
}
