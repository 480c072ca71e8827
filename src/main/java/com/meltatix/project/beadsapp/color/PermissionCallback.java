/*
 * Outcomes reported by PermissionRequester for one permission request.
 */
package com.meltatix.project.beadsapp.color;

public interface PermissionCallback {

    void onGranted();

    void onDenied();

    void onPermanentlyDenied();

    void onError();
}
