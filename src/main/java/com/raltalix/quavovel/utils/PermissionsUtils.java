/*
 * Checks and requests the microphone permission at run time and reads the permission result back.
 */
package com.raltalix.quavovel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permessi a runtime.
 */
public class PermissionsUtils {

    public static final int REQUEST_RECORD_AUDIO = 8;

    /**
     * True when RECORD_AUDIO is granted; otherwise asks for it (request code 8) and returns false.
     */
    public static boolean checkForPermissionsRecordAudio(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously: the answer comes later to the activity's
        // onRequestPermissionsResult with request code 8, so callers treat false as "not yet".
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        return false;
    }

    public static boolean checkGrantResults(String[] permissions, int[] grantResults) {
        // No results at all counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // One denied permission is enough to fail the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
