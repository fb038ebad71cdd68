/*
 * Base for theme sources, where subclasses list themes, supply their resources and delete them.
 * The listener overload runs the blocking list call as a task on ThemeManager's shared executor at
 * default priority.
 */
package com.zenrelio.keyboard.themes;

import com.zenrelio.keyboard.utils.PriorityExecutor;

import java.util.ArrayList;
import java.util.List;

public abstract class ThemeLoader {
    private final List<Object> listeners = new ArrayList<>();

    public interface OnThemesLoadedListener {
        void onThemesLoaded(List<ThemeInfo> themes);
    }

    public abstract List<ThemeInfo> getThemes();

    public void getThemes(final OnThemesLoadedListener listener) {
        ThemeManager.getTaskExecutor().enqueue(new Runnable() {
            @Override
            public void run() {
                List<ThemeInfo> themes = getThemes();
                // The listener is called from inside the task, on whatever thread the executor
                // uses, not on the caller's thread.
                listener.onThemesLoaded(themes);
            }
        }, PriorityExecutor.defaultPriority);
    }

    public abstract KeyboardThemeResources getResources(ThemeInfo info);

    public abstract void deleteTheme(ThemeInfo theme);
}
