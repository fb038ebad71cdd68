/*
 * Stand-in for com.google.android.gms:play-services-games (not served here, and Play Games needs the Play services
 * app, which can't run here): the achievements a load answered with.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
