/*
 * Requests write access to external storage as soon as it is created, records whether it was
 * granted, finishes itself, and reports the result to native code when destroyed.
 */
package com.solsatra.glads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class RequestPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_PERMISSION_CODE = 701;
    public static boolean permissionGranted;

    public static native void nativeRequestPermissionResponse(boolean permissionGranted);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag is reset for each launch, so an earlier grant is not reported again.
        permissionGranted = false;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION_CODE)
            return;

        // grantResults is empty when the request is interrupted, and that counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            permissionGranted = true;

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reporting here means native code gets an answer however the activity ends, including
        // false when no result arrived.
        nativeRequestPermissionResponse(permissionGranted);
    }
}
