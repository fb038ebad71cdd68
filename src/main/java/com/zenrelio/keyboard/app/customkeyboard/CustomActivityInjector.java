/*
 * Injection entry point the generated component implements for CustomActivity.
 */
package com.zenrelio.keyboard.app.customkeyboard;

public interface CustomActivityInjector {
    void injectCustomActivity(CustomActivity activity);
}
