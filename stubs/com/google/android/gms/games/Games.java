/*
 * Stand-in for com.google.android.gms:play-services-games (not served here, and Play Games needs the Play services
 * app, which can't run here): the legacy entry point to the achievements API. See achievement/Achievements.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Achievements Achievements = new Achievements() {

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            // No games server here: a signed-in (connected) client gets an empty list, any other "sign-in required".
            final Status status = new Status(apiClient != null && apiClient.isConnected()
                    ? GamesStatusCodes.STATUS_OK : CommonStatusCodes.SIGN_IN_REQUIRED);
            final AchievementBuffer achievements = new AchievementBuffer();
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
