/*
 * Runtime permission helper around either an Activity or a support Fragment. Whichever is not
 * given stays null, and getContext and requestPermissions use the one that is set. A
 * PermissionRequest carries the permissions, the callbacks and the request code. The host must
 * therefore keep that object and forward its results to it, and a result meant for another code is
 * dropped.
 */
package com.renlaria.jupiter.toolbox.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper. Checks are made against the host's context; a request asks only for
 * the permissions not yet held, and when all are held its granted callback runs at once. The host
 * forwards its onRequestPermissionsResult to the request it keeps, which then calls granted or
 * denied.
 */
public class PermissionManager {

    private final Activity activity;
    private final Fragment fragment;

    private PermissionManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity, null);
    }

    /**
     * Requests go through the fragment, so the result reaches the fragment's
     * onRequestPermissionsResult.
     */
    public static PermissionManager with(Fragment fragment) {
        return new PermissionManager(null, fragment);
    }

    private Context getContext() {
        // With a fragment, getContext can return null while the fragment is detached, and
        // hasPermission then reports false.
        return activity != null ? activity : fragment.getContext();
    }

    public boolean hasPermission(String permission) {
        Context context = getContext();
        // A null context counts as not held, so that permission is asked for again.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionRequest permissions(String... permissions) {
        return new PermissionRequest(this, permissions);
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static class PermissionRequest {
        private final PermissionManager manager;
        private final String[] permissions;
        private VoidCallback grantedCallback;
        private VoidCallback deniedCallback;
        /**
         * Stays -1 until request is called; onRequestPermissionsResult compares incoming codes
         * against it.
         */
        private int requestCode = -1;

        PermissionRequest(PermissionManager manager, String[] permissions) {
            this.manager = manager;
            // A null array is treated as empty, and request then reports it as granted at once.
            this.permissions = permissions == null ? new String[0] : permissions;
        }

        public PermissionRequest onGranted(VoidCallback callback) {
            this.grantedCallback = callback;
            return this;
        }

        public PermissionRequest onDenied(VoidCallback callback) {
            this.deniedCallback = callback;
            return this;
        }

        /**
         * Asks for the permissions not yet held under requestCode. When every permission is
         * already held, the granted callback runs at once and nothing is asked.
         */
        public PermissionRequest request(int requestCode) {
            // Stored before anything else, so a later result carrying this code is recognised.
            this.requestCode = requestCode;
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!manager.hasPermission(permission)) {
                    missing.add(permission);
                }
            }
            // For example, asking for camera and storage while camera is already held sends only
            // storage. When both are held, granted runs here synchronously, so onGranted must be
            // set before request is called.
            if (missing.isEmpty()) {
                granted();
            } else {
                manager.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
            }
            return this;
        }

        /**
         * Results for another request code are ignored. Granted only when every asked permission
         * was granted.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty results array, which Android delivers when the request is interrupted,
            // counts as denied.
            boolean allGranted = grantResults != null && grantResults.length > 0;
            if (allGranted) {
                // grantResults holds only the codes that were asked for, because permissions
                // already held were left out of the request; the permissions argument itself is
                // never read.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            if (allGranted) {
                granted();
            } else if (deniedCallback != null) {
                deniedCallback.call();
            }
        }

        private void granted() {
            if (grantedCallback != null) {
                grantedCallback.call();
            }
        }
    }
}
