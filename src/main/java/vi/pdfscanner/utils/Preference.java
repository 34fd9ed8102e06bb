/*
 * Wraps the default SharedPreferences of the application context, with generic get and set by key
 * and named accessors for the app lock, its PIN, the folder lock, its password and the fingerprint
 * lock. Every write goes through apply, so readers see the value at once while the disk write
 * happens in the background.
 */
package vi.pdfscanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences file: every screen reads and writes its keys here.
 */
public class Preference {
    private static final String APP_LOCK = "app_lock";
    private static final String APP_PIN = "app_pin";
    private static final String FOLDER_LOCK = "folder_lock";
    private static final String FOLDER_PASS = "folder_pass";
    private static final String FINGERPRINT_LOCK = "fingerprint_lock";

    private final SharedPreferences prefs;

    public Preference(Context context) {
        // Using the application context keeps the object from holding an Activity, and every
        // instance reads the same file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // Returns null when the key was never set.
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInteger(String key) {
        // An unset integer reads as 0.
        return prefs.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean isAppLock() {
        // Each lock reads as off until it is set.
        return getBoolean(APP_LOCK, false);
    }

    public void setAppLock(boolean lock) {
        setBoolean(APP_LOCK, lock);
    }

    public String getAppPin() {
        return getString(APP_PIN);
    }

    public void setAppPin(String pin) {
        setString(APP_PIN, pin);
    }

    public boolean isFolderLock() {
        return getBoolean(FOLDER_LOCK, false);
    }

    public void setFolderLock(boolean lock) {
        setBoolean(FOLDER_LOCK, lock);
    }

    public String getFolderPass() {
        return getString(FOLDER_PASS);
    }

    public void setFolderPass(String pass) {
        setString(FOLDER_PASS, pass);
    }

    public boolean isFingerPrintLock() {
        return getBoolean(FINGERPRINT_LOCK, false);
    }

    public void setFingerprintLock(boolean lock) {
        setBoolean(FINGERPRINT_LOCK, lock);
    }
}
