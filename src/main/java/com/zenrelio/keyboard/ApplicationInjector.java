/*
 * Injection hook that the root component implements for the application object.
 */
package com.zenrelio.keyboard;

public interface ApplicationInjector {
    void inject(RedrawApplication redrawApplication);
}
