package com.zenrelio.keyboard.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Android starts each process once; Robolectric starts the app again for every test in the same class loader.
 * The app's managers refuse a second start ({@code init} throws while an instance exists), so before each test's
 * app is created their instances are cleared, as a new process would have them; so is the Parse SDK's set-up
 * (the plugin registries that its own tests reset).
 */
public class AppSingletonsReset implements TestEnvironmentLifecyclePlugin {
    private static final String[] MANAGERS = {
            "com.zenrelio.keyboard.AppPreferences",
            "com.zenrelio.keyboard.RemoteConfigManager",
            "com.zenrelio.keyboard.language.LanguageManager",
            "com.zenrelio.keyboard.sound.SoundManager",
            "com.zenrelio.keyboard.font.FontManager",
            "com.zenrelio.keyboard.themes.ThemeManager",
            "com.zenrelio.keyboard.themes.custom.CustomThemeManager",
            "com.zenrelio.keyboard.themes.custom.CustomThemeStore",
            "com.zenrelio.keyboard.managers.CloudSyncManager",
            "com.zenrelio.keyboard.managers.IdiomsRepository",
            "com.zenrelio.keyboard.sync.RewardStore",
            "com.zenrelio.keyboard.sync.CloudSync",
    };

    @Override
    public void onSetupApplicationState() {
        for (String name : MANAGERS) {
            try {
                Class<?> manager = Class.forName(name, false, getClass().getClassLoader());
                for (Field field : manager.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == manager) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            ClassLoader loader = getClass().getClassLoader();
            Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins", true, loader);
            Method reset = corePlugins.getDeclaredMethod("reset");
            Method getInstance = corePlugins.getDeclaredMethod("getInstance");
            reset.setAccessible(true);
            getInstance.setAccessible(true);
            reset.invoke(getInstance.invoke(null));
            Method resetPlugins = Class.forName("com.parse.ParsePlugins", true, loader).getDeclaredMethod("reset");
            resetPlugins.setAccessible(true);
            resetPlugins.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
