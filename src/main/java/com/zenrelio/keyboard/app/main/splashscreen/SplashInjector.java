/*
 * Declares the injection hook that fills a SplashActivity's dependencies.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

public interface SplashInjector {
   void inject(SplashActivity activity);
}
