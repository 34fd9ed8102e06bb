/*
 * Answers yes/no questions about the device lock screen and fingerprint support. Below API 23 (M),
 * fingerprintManager returns null, so isHardwareSupported and isFingerprintAvailable report false
 * without touching FingerprintManager. isPermissionGranted checks USE_BIOMETRIC from API 28 (P)
 * and USE_FINGERPRINT below that.
 */
package vi.pdfscanner.biometric;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class BiometricUtils {

    /** True while the device's own lock screen is up. */
    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** A fingerprint sensor is present. */
    public static boolean isHardwareSupported(Context context) {
        FingerprintManager manager = fingerprintManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    /** At least one fingerprint is enrolled. */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager manager = fingerprintManager(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    static boolean isPermissionGranted(Context context) {
        // API 28 and up asks for the biometric permission; older versions ask for the fingerprint
        // one.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static FingerprintManager fingerprintManager(Context context) {
        // FingerprintManager only exists from API 23. The null returned below that makes both
        // callers answer false.
        if (!isSdkVersionSupported()) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
