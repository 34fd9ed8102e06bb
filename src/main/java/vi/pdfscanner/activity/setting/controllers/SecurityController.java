/*
 * Drives the security panel: app lock, fingerprint unlock and folder password protection, each
 * backed by flags in the shared Preference. The constructor reads those flags to set switch
 * states, labels and which rows show, then registers the row listeners. Most listeners open a
 * CDialog prompt and update the switches, the preference and row visibility in its callback. When
 * folder protection is turned off after the stored password matches, the lock is also cleared on
 * every note group in DBManager and removeLock is set; SettingActivity reads that flag on back to
 * return RESULT_OK. SettingActivity calls notifyTouchId from onResume to uncheck fingerprint lock
 * when no fingerprint is available.
 */
package vi.pdfscanner.activity.setting.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vi.pdfscanner.R;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.db.DBManager;
import vi.pdfscanner.db.models.NoteGroup;
import vi.pdfscanner.interfaces.AppLockListener;
import vi.pdfscanner.utils.CDialog;
import vi.pdfscanner.utils.Preference;
import vi.pdfscanner.views.SwitchButton;

public class SecurityController {
    Activity activity;
    Preference preference;
    SwitchButton appLock_button;
    private LinearLayout loutAppLock, loutPassWord, loutChangePass;
    LinearLayout loutTouchId, loutChangeAppLock;
    private SwitchButton touchId_button;
    private TextView tv_onPass, tv_changePass;
    /**
     * Set true when folder protection is removed and false when it is turned on; read through
     * getRemoveLock and kept only for the life of this instance.
     */
    private boolean removeLock = false;


    public SecurityController(final Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        loutAppLock = activity.findViewById(R.id.loutAppLock);
        loutChangeAppLock = activity.findViewById(R.id.loutChangeAppLock);
        loutTouchId = activity.findViewById(R.id.loutTouchId);

        loutPassWord = activity.findViewById(R.id.loutPassWord);
        loutChangePass = activity.findViewById(R.id.loutChangePass);
        appLock_button = activity.findViewById(R.id.appLock_button);
        touchId_button = activity.findViewById(R.id.touchId_button);
        tv_onPass = activity.findViewById(R.id.tv_onPass);
        tv_changePass = activity.findViewById(R.id.tv_changePass);
        /*  SetDisable*/
        appLock_button.setEnabled(false);
        touchId_button.setEnabled(false);

/*  Set Text on set password option*/
        if (preference.isFolderLock()) {
            // The label offers the opposite of the current state; the change-password row is
            // coloured setting_text2 when protection is on and setting_text1 when it is off, the
            // same mapping updateView uses.
            tv_onPass.setText(activity.getResources().getString(R.string.turn_off_password_protection));
            tv_changePass.setTextColor(activity.getResources().getColor(R.color.setting_text2));
        } else {
            tv_onPass.setText(activity.getResources().getString(R.string.turn_on_password_protection));
            tv_changePass.setTextColor(activity.getResources().getColor(R.color.setting_text1));
        }
        // The change-app-lock row shows only while app lock is on.
        loutChangeAppLock.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
        appLock_button.setChecked(preference.isAppLock());

        // The Touch ID row shows only when app lock is on and biometric hardware is present; when
        // app lock is off, its visibility is left as the layout sets it.
        if (preference.isAppLock()) {
            if(BiometricUtils.isHardwareSupported(activity)){
                loutTouchId.setVisibility(View.VISIBLE);
                touchId_button.setChecked(preference.isFingerPrintLock());
            }else{
                loutTouchId.setVisibility(View.GONE);
            }
        }
        performClicks();
    }


    private void performClicks() {
        loutAppLock.setOnClickListener(view -> {
            // The switch state picks the dialog mode: an unchecked switch asks to "set" a lock, a
            // checked one asks to "close" it.
            if (!appLock_button.isChecked()) {
                CDialog.getInstance().appLockDialog(activity, "set", new AppLockListener() {
                    @Override
                    public void onDone() {
                        // Done in "set" mode turns app lock on, then shows the change row and, if
                        // hardware is present, the Touch ID row.
                        appLock_button.setChecked(true);
                        preference.setAppLock(true);
                        loutChangeAppLock.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                        if(BiometricUtils.isHardwareSupported(activity)){
                            loutTouchId.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel in "set" mode leaves app lock off and hides both rows.
                        appLock_button.setChecked(false);
                        preference.setAppLock(false);
                        loutChangeAppLock.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                        if(BiometricUtils.isHardwareSupported(activity))
                            loutTouchId.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                CDialog.getInstance().appLockDialog(activity, "close", new AppLockListener() {
                    @Override
                    public void onDone() {
                        // Done in "close" mode turns app lock off and hides the rows.
                        appLock_button.setChecked(false);
                        preference.setAppLock(false);
                        loutChangeAppLock.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                        if(BiometricUtils.isHardwareSupported(activity))
                            loutTouchId.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel in "close" mode keeps app lock on and the rows visible.
                        appLock_button.setChecked(true);
                        preference.setAppLock(true);
                        loutChangeAppLock.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                        if(BiometricUtils.isHardwareSupported(activity))
                            loutTouchId.setVisibility(preference.isAppLock() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });

        loutChangeAppLock.setOnClickListener(view -> {
            // In "change" mode, done stores app lock as on again and cancel changes nothing.
            CDialog.getInstance().appLockDialog(activity, "change", new AppLockListener() {
                @Override
                public void onDone() {
                    appLock_button.setChecked(true);
                    preference.setAppLock(true);
                }

                @Override
                public void onCancel() {

                }
            });
        });
        loutTouchId.setOnClickListener(v -> {
            // With a usable fingerprint, a tap flips the switch and stores the result; otherwise
            // the user is offered the system settings.
            if (BiometricUtils.isFingerprintAvailable(activity)) {
                touchId_button.setChecked(!touchId_button.isChecked());
                preference.setFingerprintLock(touchId_button.isChecked());
            } else {
                CDialog.getInstance().alertDialog(activity, "Notice", "Please enable fingerprint from settings", "Settings", "Deny", (materialDialog, dialogAction) -> {
                    try {
                        // Android 9 and later open fingerprint enrollment; older versions, or any
                        // exception from the first attempt, open general security settings.
                        // SettingActivity's onActivityResult acts only on 101, so after this
                        // returns the switch is re-synced by notifyTouchId on resume.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Intent intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                            activity.startActivityForResult(intent, 291);
                        } else {
                            activity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 291);
                        }
                        materialDialog.dismiss();
                    } catch (Exception e) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 291);
                        materialDialog.dismiss();
                    }
                });
            }
        });
        loutPassWord.setOnClickListener(view -> {
            if (preference.isFolderLock()) {
                CDialog.getInstance().setPassWordDialog(activity, false, (materialDialog, dialogAction) -> {
                    // The text the dialog passes back as dialogAction must equal the stored folder
                    // password to turn protection off; on a mismatch a toast shows and the dialog
                    // is not dismissed here.
                    if(dialogAction.equals(preference.getFolderPass())){
                        CDialog.hideKeyboard(activity);
                        materialDialog.dismiss();
                        preference.setFolderLock(false);
                        updateView(false);
                        // Writes lock 0 for every note group id, so no group stays locked once
                        // folder protection is off.
                        for (int i = 0; i < DBManager.getInstance().getAllNoteGroups().size(); i++) {
                            NoteGroup noteGroup = DBManager.getInstance().getAllNoteGroups().get(i);
                            DBManager.getInstance().updateNoteGroupLock(noteGroup.id,0);
                        }
                        removeLock=true;
                    }else {
                        Toast.makeText(activity,activity.getResources().getString(R.string.valid_pass), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // With protection off, the text the dialog returns becomes the new folder password
                // and protection turns on.
                CDialog.getInstance().setPassWordDialog(activity, true, (materialDialog, dialogAction) -> {
                    CDialog.hideKeyboard(activity);
                    materialDialog.dismiss();
                    preference.setFolderLock(true);
                    preference.setFolderPass(dialogAction);
                    updateView(true);
                    removeLock=false;
                });
            }
        });

        loutChangePass.setOnClickListener(view -> {
            if (preference.isFolderLock()) {
                // Acts only while protection is on; the current password is passed to the dialog,
                // and the text it returns replaces the stored one.
                CDialog.getInstance().changePassWordDialog(activity,preference.getFolderPass(), (materialDialog, dialogAction) -> {
                    CDialog.hideKeyboard(activity);
                    materialDialog.dismiss();
                    preference.setFolderLock(true);
                    preference.setFolderPass(dialogAction);
                    updateView(true);
                });
            }
        });
    }


    /**
     * Uses the same text and colour mapping as the constructor; isOn true means protection is now
     * on.
     */
    private void updateView(boolean isOn) {
        if (isOn) {
            tv_onPass.setText(activity.getResources().getString(R.string.turn_off_password_protection));
            tv_changePass.setTextColor(activity.getResources().getColor(R.color.setting_text2));
        } else {
            tv_onPass.setText(activity.getResources().getString(R.string.turn_on_password_protection));
            tv_changePass.setTextColor(activity.getResources().getColor(R.color.setting_text1));
        }
    }

    public boolean getRemoveLock() {
        return removeLock;
    }

    /**
     * Returns early when there is no biometric hardware; with hardware but no available
     * fingerprint, it unchecks the switch and stores fingerprint lock as off.
     */
    public void notifyTouchId() {
        if(!BiometricUtils.isHardwareSupported(activity)){
            return;
        }
        if(!BiometricUtils.isFingerprintAvailable(activity)){
            if(touchId_button!=null&&preference!=null){
                touchId_button.setChecked(false);
                preference.setFingerprintLock(false);
            }
        }
    }
}
