package com.zenrelio.keyboard.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps one class loader for all tests, so the singletons that RedrawApplication's start-up makes (whose
 * init refuses a second call) and Parse's state would outlive a test. Before each test's application is made, this
 * drops them, as a new process of a freshly installed app would start.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    /**
     * In each of these classes, the static field of the class's own type holds the instance. Every
     * class must load in the sandbox, or setup fails.
     */
    private static final String[] SINGLETONS = {
            "com.zenrelio.keyboard.AppPreferences", "com.zenrelio.keyboard.sync.CloudSync",
            "com.zenrelio.keyboard.sync.RewardStore", "com.zenrelio.keyboard.managers.CloudSyncManager",
            "com.zenrelio.keyboard.app.googleapi.GoogleApiHelper", "com.zenrelio.keyboard.analytics.AnalyticsTracker",
            "com.zenrelio.keyboard.tracking.EventTracker", "com.zenrelio.keyboard.RemoteConfigManager",
            "com.zenrelio.keyboard.managers.IdiomsRepository", "com.zenrelio.keyboard.sound.SoundManager",
            "com.zenrelio.keyboard.themes.custom.CustomThemeStore", "com.zenrelio.keyboard.themes.custom.CustomThemeManager",
            "com.zenrelio.keyboard.themes.ThemeManager", "com.zenrelio.keyboard.language.LanguageManager",
            "com.zenrelio.keyboard.font.FontManager", "com.zenrelio.keyboard.o.WallpaperManager",
            "com.zenrelio.keyboard.AchievementRepository", "com.google.android.gms.auth.api.signin.internal.Storage",
            "com.zenrelio.keyboard.mostused.MostUsedStickerManager", "com.android.inputmethod.keyboard.emoji.RecentEmojiStore",
    };

    @Override
    public void onSetupApplicationState() {
        // Classes resolved here are the copies the test's code uses. The plugin's own loader would
        // give different copies.
        ClassLoader loader = Thread.currentThread().getContextClassLoader(); // the test's sandbox
        try {
            for (String name : SINGLETONS) {
                // Initialising the class runs its static initialiser if no earlier test has.
                Class<?> type = Class.forName(name, true, loader);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only static, non-final fields of the class's own type are cleared. Final
                    // fields cannot be reset, and other statics keep their values.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Class<?> parse = Class.forName("com.parse.Parse", true, loader);
            // Cleared before destroy(), so destroy() does not reach the queue.
            Field queue = parse.getDeclaredField("eventuallyQueue"); // its onDestroy fails under Robolectric
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = parse.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            // Drops the rest of Parse's state, so the next app start can initialize Parse again.
            destroy.invoke(null);
            Field roots = Class.forName("androidx.core.content.FileProvider", true, loader).getDeclaredField("sCache");
            roots.setAccessible(true); // FileProvider keeps the roots of the first test's files folder
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            Class<?> workManager = Class.forName("androidx.work.impl.WorkManagerImpl", true, loader);
            // Clears the WorkManager instance, so the next test's initializer can create its own.
            workManager.getMethod("setDelegate", workManager).invoke(null, (Object) null);
        } catch (ReflectiveOperationException e) {
            // A class or field that cannot be found stops the test at setup rather than leaving
            // state from the last test.
            throw new IllegalStateException(e);
        }
    }
}
