/*
 * Built through BiometricBuilder, whose current values are copied into final fields. authenticate
 * runs the BiometricUtils checks in a fixed order (SDK level, hardware, fingerprint availability,
 * permission), and the first one that fails gets its own callback with no prompt. Otherwise it
 * picks BiometricPrompt or FingerprintManager by SDK level. Both paths wrap the platform callback
 * in an adapter that forwards error, help, success and failure to the same BiometricCallback
 * methods.
 */
package vi.pdfscanner.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Asks for a fingerprint: the system prompt from API 28, the bare sensor on API 23-27.
 */
public class BiometricManager {
    /**
     * Supplies the system services and, on API 28, the main executor that the prompt's callbacks
     * run on.
     */
    private final Context context;
    /**
     * Each stays null if its builder setter was never called; the system prompt needs a non-empty
     * title and non-empty negative button text.
     */
    private final String title, subtitle, description, negativeButtonText;

    private BiometricManager(BiometricBuilder builder) {
        context = builder.context;
        title = builder.title;
        subtitle = builder.subtitle;
        description = builder.description;
        negativeButtonText = builder.negativeButtonText;
    }

    public void authenticate(BiometricCallback callback) {
        // Only the first failing check reports, and the later checks and the prompt are skipped,
        // so each call ends in one of these four callbacks or in one authentication attempt.
        if (!BiometricUtils.isSdkVersionSupported()) {
            callback.onSdkVersionNotSupported();
        } else if (!BiometricUtils.isHardwareSupported(context)) {
            callback.onBiometricAuthenticationNotSupported();
        } else if (!BiometricUtils.isFingerprintAvailable(context)) {
            callback.onBiometricAuthenticationNotAvailable();
        } else if (!BiometricUtils.isPermissionGranted(context)) {
            callback.onBiometricAuthenticationPermissionNotGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            showPrompt(callback);
        } else {
            listenSensor(callback);
        }
    }

    /**
     * Context.getMainExecutor exists from API 28, which authenticate guarantees before calling
     * this. The negative button reports onAuthenticationCancelled rather than an error.
     */
    private void showPrompt(BiometricCallback callback) {
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButton(negativeButtonText, context.getMainExecutor(),
                        (dialog, which) -> callback.onAuthenticationCancelled())
                .build();
        // A fresh CancellationSignal is made for each call and is not stored.
        prompt.authenticate(new CancellationSignal(), context.getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The platform treats an error as the end of this attempt; help and
                        // failure messages arrive while it keeps listening.
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSuccessful();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                });
    }

    /**
     * FingerprintManager is deprecated from API 28, but this path runs only below that level.
     */
    @SuppressWarnings("deprecation")
    private void listenSensor(BiometricCallback callback) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // No CryptoObject is passed, so success is not tied to any key; flags 0 and a null handler
        // are the defaults the API allows.
        manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onAuthenticationSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        }, null);
    }

    /**
     * Chained setters fill the four texts, and build can run with any of them unset.
     */
    public static class BiometricBuilder {
        private final Context context;
        private String title, subtitle, description, negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            // The manager copies the values now, so later setter calls on this builder do not
            // affect it.
            return new BiometricManager(this);
        }
    }
}
