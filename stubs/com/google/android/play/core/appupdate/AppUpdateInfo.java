/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store answers "no update available" unless AppUpdateManager.setUpdateAvailable was called (as
 * Play Core's own FakeAppUpdateManager does); the update flow then opens the app's Play Store page for result.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    /** InstallStatus.UNKNOWN: no download or install of an update is under way. */
    private static final int INSTALL_STATUS_UNKNOWN = 0;

    private final String packageName;
    private final int updateAvailability;
    private final int availableVersionCode;
    private final int installStatus;

    private AppUpdateInfo(String packageName, int updateAvailability, int availableVersionCode, int installStatus) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
        this.installStatus = installStatus;
    }

    static AppUpdateInfo available(String packageName, int availableVersionCode) {
        return new AppUpdateInfo(packageName, UpdateAvailability.UPDATE_AVAILABLE, availableVersionCode, INSTALL_STATUS_UNKNOWN);
    }

    static AppUpdateInfo notAvailable(String packageName) {
        return new AppUpdateInfo(packageName, UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, INSTALL_STATUS_UNKNOWN);
    }

    public String packageName() {
        return packageName;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** An update of any type is allowed only when one is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
