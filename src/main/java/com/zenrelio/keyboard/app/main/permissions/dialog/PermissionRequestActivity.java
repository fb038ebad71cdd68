/*
 * Runs one runtime-permission request and reports the outcome as the activity result. Subclasses
 * only name the permission. If it is already held, onCreate finishes at once with RESULT_OK.
 * Otherwise the answer to the system dialog arrives in onRequestPermissionsResult, which sets the
 * result and finishes.
 */
package com.zenrelio.keyboard.app.main.permissions.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission and finishes with {@link #RESULT_OK} when it is granted,
 * {@link #RESULT_CANCELED} otherwise.
 */
abstract class PermissionRequestActivity extends Activity {

    private static final int REQUEST_PERMISSION = 1;

    /** The permission this screen asks for. */
    protected abstract String permission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, permission()) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{permission()}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
