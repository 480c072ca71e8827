/*
 * Checks a fixed set of runtime permissions for an activity, requests any that are missing and
 * reports the outcome to a PermissionCallback. request stores the callback and either reports
 * granted at once or starts the system request. The activity must then forward its permission
 * result to onRequestPermissionsResult, which reuses the stored callback, so request has to be
 * called first. Exceptions from the framework calls are reported as onError.
 */
package com.meltatix.project.beadsapp.color;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequester {

    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private PermissionCallback callback;

    public PermissionRequester(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        // One missing permission is enough to request the whole array again.
        boolean granted = true;
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (!granted) {
                // No callback fires on this path; the answer arrives later through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } catch (Exception e) {
            callback.onError();
            return;
        }
        if (granted) {
            callback.onGranted();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requesters and are ignored.
        if (requestCode != this.requestCode) {
            return;
        }
        // An empty result array counts as denied, not as granted.
        boolean denied = grantResults.length == 0;
        boolean permanentlyDenied = false;
        try {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                    // Permanent denial wins over plain denial: with two denied permissions where
                    // only one has no rationale to show, onPermanentlyDenied is reported.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        permanentlyDenied = true;
                    }
                }
            }
        } catch (Exception e) {
            callback.onError();
            return;
        }
        if (!denied) {
            callback.onGranted();
        } else if (permanentlyDenied) {
            callback.onPermanentlyDenied();
        } else {
            callback.onDenied();
        }
    }
}
