package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.SparseArray;

import com.callalin.core.log.NXLog;

import java.util.Arrays;

/**
 * Asks the system for runtime permissions on behalf of the SDK screens. The request is made by a
 * small fragment without a view added to the activity, so the activity hands the answer to that
 * fragment (the host activity needs no code for it), and the fragment passes it to the listener.
 */
public class NXRuntimePermissionManager {

    private static final String FRAGMENT_TAG = "NXRuntimePermissionFragment";

    private static final NXRuntimePermissionManager instance = new NXRuntimePermissionManager();

    public static NXRuntimePermissionManager getInstance() {
        return instance;
    }

    public boolean checkGrantedPermission(Activity activity, String permission) {
        // Checks this process's pid and uid, which also works below API 23.
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether every result is PERMISSION_GRANTED; false for no results (an interrupted request).
     */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        // An empty array is what an interrupted request returns, so it must not count as granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the app's manifest asks for the permission.
     */
    public boolean isPermissionFromManifest(Activity activity, String permission) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for no permissions.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            NXLog.error("Can not read the manifest : " + e.getMessage());
            return false;
        }
    }

    /**
     * Asks for the permissions; when some are missing and explanation is not null, an alert with
     * the explanation comes first. Permissions already granted are reported at once.
     */
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String explanation, final NXRuntimePermissionListener listener) {
        // With everything already granted there is no alert, and the result is reported at once.
        if (explanation == null || hasAllPermissions(activity, permissions)) {
            requestPermissionsWithoutExplanation(activity, permissions, requestCode, listener);
            return;
        }

        // The request waits for the alert's only button, since the alert cannot be cancelled.
        showPermissionAlert(activity, explanation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissionsWithoutExplanation(activity, permissions, requestCode, listener);
            }
        });
    }

    public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, NXRuntimePermissionListener listener) {
        // Below API 23 permissions are decided at install time, so the current state is reported
        // without asking.
        if (Build.VERSION.SDK_INT < 23 || hasAllPermissions(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                // Checked one by one, so a partly granted set gives mixed results.
                grantResults[i] = checkGrantedPermission(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (listener != null) {
                listener.onResult(requestCode, permissions, grantResults);
            }
            return;
        }

        // All the given permissions are requested, including any already granted.
        getRequestFragment(activity).request(permissions, requestCode, listener);
    }

    /**
     * A non-cancelable alert with the message and one confirm button.
     */
    public void showPermissionAlert(Activity activity, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .show();
    }

    private boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!checkGrantedPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    private RequestFragment getRequestFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // One fragment per activity, found by its tag, so later requests reuse it and its pending
        // listeners.
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add now, so the fragment is attached before requestPermissions is called on
            // it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Holds the listener of each pending request code and receives the system's answer.
     */
    public static class RequestFragment extends Fragment {

        /**
         * Keyed by request code. A second request with the same code replaces the first request's
         * listener.
         */
        private final SparseArray<NXRuntimePermissionListener> listeners = new SparseArray<>();

        void request(String[] permissions, int requestCode, NXRuntimePermissionListener listener) {
            listeners.put(requestCode, listener);
            // Fragment.requestPermissions makes the system deliver the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            NXRuntimePermissionListener listener = listeners.get(requestCode);
            // Removed before the call, so each listener is called at most once.
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onResult(requestCode, permissions, grantResults);
            }
        }
    }
}
