package vi.pdfscanner.biometric;

/**
 * Outcome of a BiometricManager.authenticate call; the first five report why no prompt was shown.
 */
public interface BiometricCallback {
    void onSdkVersionNotSupported();

    void onBiometricAuthenticationNotSupported();

    void onBiometricAuthenticationNotAvailable();

    void onBiometricAuthenticationPermissionNotGranted();

    void onBiometricAuthenticationInternalError(String error);

    /**
     * A read that did not match; the prompt keeps waiting.
     */
    void onAuthenticationFailed();

    /**
     * Sent when the negative button of the API 28+ prompt is pressed.
     */
    void onAuthenticationCancelled();

    void onAuthenticationSuccessful();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * Ends the attempt; no further callbacks follow it.
     */
    void onAuthenticationError(int errorCode, CharSequence errString);
}
