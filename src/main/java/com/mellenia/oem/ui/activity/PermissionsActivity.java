/*
 * Started through startForResult with a list of permission names. It checks them once in onCreate
 * and asks only for the missing ones. It then finishes with a result code that the caller reads in
 * onActivityResult under its own request code.
 */
package com.mellenia.oem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldenix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions it was started with and closes with the answer as its result code:
 * PERMISSIONS_GRANTED (0) when every one is granted, PERMISSIONS_DENIED (1) when any is refused.
 */
public class PermissionsActivity extends BaseActivity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The code for this activity's own permission request, not the caller's requestCode.
     */
    private static final int REQUEST_PERMISSIONS = 0;

    /**
     * The caller's requestCode is passed straight through, so the caller matches the answer by
     * that code. The caller then checks resultCode against the two constants.
     */
    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A request is already under way; its answer arrives in onRequestPermissionsResult.
            return;
        }
        List<String> missing = new ArrayList<>();
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            for (String permission : permissions) {
                // Permissions already held are skipped, so the dialog lists only those still
                // missing.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // A null extra, an empty list or all permissions already granted finish at once with
        // PERMISSIONS_GRANTED, and no dialog is shown.
        if (missing.isEmpty()) {
            finishWith(PERMISSIONS_GRANTED);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty answer means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        // One refusal is enough. For example, [GRANTED, DENIED] gives PERMISSIONS_DENIED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finishWith(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int resultCode) {
        // Calling setResult before finish() is what makes the code reach the caller.
        setResult(resultCode);
        finish();
    }
}
