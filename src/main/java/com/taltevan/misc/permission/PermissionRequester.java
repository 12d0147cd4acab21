/*
 * Checks each requested permission. When any is missing on API 23 or later, it hands the missing
 * ones to a fragment with no view, which asks the system and turns the answer into callback calls.
 * The caller's data reaches the fragment through plain fields set before it is added, not through
 * arguments, so a fragment rebuilt by the system has none and just removes itself.
 */
package com.taltevan.misc.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and answers through a callback: at once when all are held,
 * otherwise after the system dialog, through a headless fragment added to the activity.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    /**
     * The code the fragment passes to requestPermissions and checks in the result, so answers to
     * other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x7e11;

    /** rationale, when not empty, is shown when a permission was denied for good. */
    public static void request(Activity activity, String[] permissions, String rationale, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Below API 23 permissions are granted at install, so the callback is told granted without
        // asking.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Only the missing permissions are asked for; e.g. with CAMERA held and RECORD_AUDIO
        // missing, only RECORD_AUDIO is asked for.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.rationale = rationale;
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        // The fragment is added without a container under TAG, and commitAllowingStateLoss lets
        // the request go through even after the activity saved its state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Asks once it is attached and removes itself with the answer. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        String rationale;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Rebuilt by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> forGood = new ArrayList<>();
            // A denied permission for which the system no longer wants a rationale shown counts as
            // denied for good.
            for (int i = 0; i < perms.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(perms[i]);
                    if (!shouldShowRequestPermissionRationale(perms[i])) {
                        forGood.add(perms[i]);
                    }
                }
            }
            // The activity is read before the fragment removes itself, for the toast below.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result, which Android gives when the request is interrupted, is not treated
            // as granted and ends in onDenied.
            if (denied.isEmpty() && perms.length > 0) {
                callback.onGranted();
                return;
            }
            if (!forGood.isEmpty()) {
                // When the callback returns true it has handled the denial itself and onDenied is
                // not called. Otherwise the rationale, if any, is toasted before onDenied.
                if (callback.onShowRationale(forGood.toArray(new String[0]))) {
                    return;
                }
                if (activity != null && !TextUtils.isEmpty(rationale)) {
                    Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                }
            }
            callback.onDenied();
        }
    }
}
