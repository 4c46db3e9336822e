package kr.co.callalin.mdev.android.permission;

/**
 * Receives the outcome of a runtime permission request; grantResults holds
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each permission.
 */
public interface NXRuntimePermissionListener {
    /**
     * grantResults may be empty when the request was interrupted.
     */
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
