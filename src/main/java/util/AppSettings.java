package util;

/**
 * Camera settings of ShutterButton. This app records no video, so the short-video length stays at
 * the button's own default of 15 s.
 */
public class AppSettings {
    /**
     * One shared instance, created at class load; it holds no state.
     */
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public int getShortVideoDuration() {
        return 15;
    }
}
