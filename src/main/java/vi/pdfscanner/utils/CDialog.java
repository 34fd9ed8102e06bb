/*
 * Builds and shows the app's modal screens: text-entry prompts, PIN lock screens, password set,
 * check and change forms, a watermark editor, alerts, a permission prompt, a filter picker and
 * bottom-sheet menus. Callers reach every dialog method through the one instance that getInstance
 * returns from the nested holder. Each method builds its dialog, shows it, looks up views in the
 * inflated layout and wires the buttons. Results go back through listener callbacks that receive
 * the dialog itself. Most confirm buttons leave dismissal to that listener, so the caller decides
 * whether bad input keeps the dialog open. The PIN screens share one pattern: an on-screen
 * NumKeyboard builds a digit string, pushes it into a PinView, and a TextWatcher acts once four
 * characters are present.
 */
package vi.pdfscanner.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;

import vi.pdfscanner.NumKeyboard;
import vi.pdfscanner.R;
import vi.pdfscanner.activity.setting.SettingActivity;
import vi.pdfscanner.adapters.BottomSheetAdapter;
import vi.pdfscanner.adapters.filterAdapter.FilterAdapter;
import vi.pdfscanner.biometric.BiometricCallback;
import vi.pdfscanner.biometric.BiometricManager;
import vi.pdfscanner.biometric.BiometricUtils;
import vi.pdfscanner.interfaces.AppLockListener;
import vi.pdfscanner.interfaces.BottomSheetClickListener;
import vi.pdfscanner.interfaces.DialogClickListener;
import vi.pdfscanner.interfaces.FilterChoiceListener;
import vi.pdfscanner.interfaces.LockDialogClickListener;
import vi.pdfscanner.interfaces.OnKeyPressListener;
import vi.pdfscanner.interfaces.WaterMarkClickListener;
import vi.pdfscanner.showCase.GuideView;
import vi.pdfscanner.showCase.config.DismissType;
import vi.pdfscanner.showCase.config.Gravity;
import vi.pdfscanner.signature.colorPicker.LineColorPicker;
import vi.pdfscanner.views.PinView;

/**
 * Holds no fields, so the shared instance carries no state between calls; all per-dialog state
 * lives in locals that the lambdas and anonymous listeners capture.
 */
public class CDialog {

    /**
     * Sets the window's soft-input mode to always hidden rather than closing the IME through a
     * window token. A null activity is ignored. The dialogs call this on their close paths so the
     * keyboard opened by showSoftKeyboard does not stay up.
     */
    public static void hideKeyboard(Activity ctx) {
        if (ctx != null) {
            ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Expects a non-null activity, because the input service is fetched from it without a check.
     */
    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it shows the keyboard when hidden but
        // hides it if it is already showing when a dialog opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns the single instance created when SingletonHolder is first initialised, which happens
     * on the first call here.
     */
    public static CDialog getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Prompts for a new name prefilled with the current one, and hands the edited text to
     * listener.onClick together with the dialog.
     */
    public void renameDialog(Activity activity, String title, String name, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.rename_alert_layout, false)
                .cancelable(false)
                .build();
        dialog.show();

        // The title and edit field come from rename_alert_layout; the casts assume those ids exist
        // with these view types.
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        EditText editText = (EditText) dialog.findViewById(R.id.rename_et);
        titleTv.setText(title);
        editText.setText(name);

        dialog.setActionButton(DialogAction.POSITIVE, "DONE");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        // Puts the cursor after the prefilled name so typing appends to it; for a 10-character
        // name the caret lands at index 10.
        editText.setSelection(editText.getText().length());
        // DONE does not dismiss or hide the keyboard itself; the listener receives the dialog so
        // it can validate the text first and close only on success.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                view -> listener.onClick(dialog, editText.getText().toString()));
        // CANCEL closes without any callback, so the caller is never told the rename was
        // abandoned.
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                view -> {
                    hideKeyboard(activity);
                    dialog.dismiss();
                });
        // Raises the keyboard right away so the user can edit without tapping the field.
        showSoftKeyboard(activity);
    }

    /**
     * Reuses the rename layout as an email prompt: the field starts empty with a hint, and SEND
     * MAIL forwards the raw text, empty or not, to the listener.
     */
    public void mailDialog(Activity activity, String title, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.rename_alert_layout, false)
                .cancelable(false)
                .build();
        dialog.show();

        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        EditText editText = (EditText) dialog.findViewById(R.id.rename_et);
        titleTv.setText(title);
        editText.setHint("Enter your Email Address");

        dialog.setActionButton(DialogAction.POSITIVE, "SEND MAIL");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        // The field is empty here, so this places the cursor at 0.
        editText.setSelection(editText.getText().length());
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                view -> listener.onClick(dialog, editText.getText().toString()));
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                view -> {
                    hideKeyboard(activity);
                    dialog.dismiss();
                });
        showSoftKeyboard(activity);
    }

    /**
     * Runs a fullscreen four-digit PIN screen in one of three modes chosen by action: "close"
     * checks the stored PIN, "set" asks for a new PIN twice, and "change" checks the old PIN and
     * then asks for a new one twice. onDone fires only after a successful check or save.
     */
    @SuppressLint("SetTextI18n")
    public void appLockDialog(Activity activity, String action, AppLockListener listener) {
        // Single-element arrays let the anonymous TextWatcher and keyboard listener change these
        // values, since captured locals must be effectively final.
        final int[] step = {0}; // current step of the set / change PIN flow
        // Holds the first entry of a new PIN until the confirmation round compares against it.
        final String[] firstPin = {""};
        // The digits typed so far; NumKeyboard appends to it and each change is copied into the
        // PinView.
        final String[] currentInput = {""};

        // The fullscreen theme covers the whole activity, and setCancelable(false) keeps Back from
        // closing it, so only a correct PIN or the cancel label leaves.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.app_lock_layout);
        dialog.setCancelable(false);
        dialog.show();

        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        // Cancel hides the keyboard and dismisses before calling onCancel, so the listener sees
        // the lock screen already gone.
        cancelBtn.setOnClickListener(v -> {
            hideKeyboard(activity);
            dialog.dismiss();
            listener.onCancel();
        });

        TextView description = dialog.findViewById(R.id.description);
        // Only the three known actions set the prompt; any other string leaves the layout's
        // default text, while the watcher below treats it as change mode.
        switch (action) {
            case "close":
                description.setText("Enter Your Pin");
                break;
            case "change":
                description.setText("Enter Your Old Pin");
                break;
            case "set":
                description.setText("Enter Your New Pin");
                break;
        }

        // The PinView is made non-focusable so the system keyboard never opens on it; input
        // arrives only through NumKeyboard.
        PinView pinView = dialog.findViewById(R.id.et_pass);
        pinView.setFocusable(false);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set mode: step 0 takes the new PIN and step 1 confirms it. A mismatch stays on
                // step 1 and clears the field, so the user retries the confirmation rather than
                // starting over.
                if (action.equals("set")) {
                    if (step[0] == 0) {
                        // Step 0: Enter new PIN
                        if (s.toString().length() == 4) {
                            // Each branch acts only at exactly four characters, which keeps the
                            // setText("") calls below from looping: they fire onTextChanged again
                            // with length 0, and that call does nothing.
                            step[0] = 1;
                            firstPin[0] = s.toString();
                            // Both the view and currentInput must be cleared; clearing only the
                            // view would make the next digit append to the old string, so "1234"
                            // plus "5" would give "12345" and never match.
                            pinView.setText("");
                            currentInput[0] = "";
                            description.setText("Verify Your Pin");
                        }
                    } else if (step[0] == 1) {
                        // Step 1: Confirm PIN
                        if (s.toString().length() == 4) {
                            if (s.toString().equals(firstPin[0])) {
                                // Saves the confirmed PIN through Preference before dismissing, so
                                // onDone can rely on the new PIN being stored.
                                new Preference(activity).setAppPin(s.toString());
                                hideKeyboard(activity);
                                dialog.dismiss();
                                listener.onDone();
                            } else {
                                // Only animate on wrong attempt
                                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                                pinView.startAnimation(shakeAnim);
                                // The 200 ms delay lets the shake play over the wrong digits
                                // before they are wiped. Keys pressed during that window push the
                                // length past four and are ignored until the reset runs.
                                new Handler().postDelayed(() -> {
                                    pinView.setText("");
                                    currentInput[0] = "";
                                }, 200);
                            }
                        }
                    }
                } else if (action.equals("close")) {
                    // Close mode compares with the stored PIN, read fresh from Preference on every
                    // full entry. A match dismisses and reports onDone; a miss shakes and clears,
                    // with no limit on attempts.
                    if (s.toString().length() == 4) {
                        if (s.toString().equals(new Preference(activity).getAppPin())) {
                            hideKeyboard(activity);
                            dialog.dismiss();
                            listener.onDone();
                        } else {
                            // Only animate on wrong attempt
                            Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                            pinView.startAnimation(shakeAnim);
                            new Handler().postDelayed(() -> {
                                pinView.setText("");
                                currentInput[0] = "";
                            }, 200);
                        }
                    }
                } else { // change mode
                    // Change mode covers every action that is neither "set" nor "close". Step 0
                    // checks the old PIN, step 1 takes the new one and step 2 confirms it.
                    if (step[0] == 0) {
                        // Step 0: Verify old PIN
                        if (s.toString().length() == 4) {
                            // A wrong old PIN keeps the flow at step 0, so the new PIN cannot be
                            // entered until the stored one is matched.
                            if (s.toString().equals(new Preference(activity).getAppPin())) {
                                step[0] = 1;
                                description.setText("Enter Your New Pin");
                                pinView.setText("");
                                currentInput[0] = "";
                            } else {
                                // Only animate on wrong attempt
                                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                                pinView.startAnimation(shakeAnim);
                                new Handler().postDelayed(() -> {
                                    pinView.setText("");
                                    currentInput[0] = "";
                                }, 200);
                            }
                        }
                    } else if (step[0] == 1) {
                        // Step 1: Enter new PIN
                        if (s.toString().length() == 4) {
                            // Moving to step 2 before clearing the view matters: the clear fires
                            // onTextChanged with length 0, and at step 2 that empty text is
                            // ignored.
                            step[0] = 2;
                            firstPin[0] = s.toString();
                            pinView.setText("");
                            currentInput[0] = "";
                            description.setText("Verify Your Pin");
                        }
                    } else if (step[0] == 2) {
                        // Step 2: Confirm new PIN
                        if (s.toString().length() == 4) {
                            // A failed confirmation keeps step 2 and firstPin, so only the
                            // confirmation needs retyping.
                            if (s.toString().equals(firstPin[0])) {
                                new Preference(activity).setAppPin(s.toString());
                                hideKeyboard(activity);
                                dialog.dismiss();
                                listener.onDone();
                            } else {
                                // Only animate on wrong attempt
                                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                                pinView.startAnimation(shakeAnim);
                                new Handler().postDelayed(() -> {
                                    pinView.setText("");
                                    currentInput[0] = "";
                                }, 200);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keypad inside the dialog's layout drives all PIN entry. OK does nothing, because the
        // watcher reacts as soon as four digits are present.
        new NumKeyboard(dialog, new OnKeyPressListener() {
            @Override
            public void onKeyPressed(String number) {
                // Each key appends its digit; pressing 1, 2, 3 and 4 yields "1234", and that
                // fourth setText triggers the length-4 check in the watcher.
                currentInput[0] = currentInput[0].concat(number);
                pinView.setText(currentInput[0]);
            }

            @Override
            public void onOkPressed(View view) {
            }

            @Override
            public void onOnDeletePressed(View view) {
                // Delete drops the last character when there is one; on an empty string it just
                // writes "" again, which the watcher ignores.
                if (currentInput[0] != null && currentInput[0].length() > 0) {
                    currentInput[0] = currentInput[0].substring(0, currentInput[0].length() - 1);
                }
                pinView.setText(currentInput[0]);
            }
        });
    }

    /**
     * Shows the unlock screen with no cancel option. A correct PIN or a successful biometric check
     * only dismisses it; the listener is called once at the end of setup and handed the dialog,
     * not when the user unlocks.
     */
    public void askAppLockDialog(Activity activity, LockDialogClickListener listener) {
        final String[] currentInput = {""};

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.app_lock_layout);
        dialog.setCancelable(false);
        dialog.show();

        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        // Hiding the cancel label, together with setCancelable(false), means unlocking is the only
        // way out of this screen.
        cancelBtn.setVisibility(View.GONE);

        PinView pinView = dialog.findViewById(R.id.et_pass);
        pinView.setFocusable(false);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks only once four characters are present and compares with the stored PIN;
                // unlike the other variant, a match dismisses without calling any listener.
                if (s.toString().length() == 4) {
                    if (s.toString().equals(new Preference(activity).getAppPin())) {
                        hideKeyboard(activity);
                        dialog.dismiss();
                    } else {
                        // Only animate on wrong attempt
                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        pinView.startAnimation(shakeAnim);
                        new Handler().postDelayed(() -> {
                            pinView.setText("");
                            currentInput[0] = "";
                        }, 200);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The fingerprint prompt is offered only when the user turned it on in Preference and
        // BiometricUtils reports supporting hardware; otherwise PIN entry is the only route.
        if (new Preference(activity).isFingerPrintLock()) {
            if (BiometricUtils.isHardwareSupported(activity)) {
                // The single-space title, subtitle and description keep the prompt's text blank;
                // the negative button is labelled "Use Pin" for falling back to the keypad below.
                BiometricManager mBiometricManager = new BiometricManager.BiometricBuilder(activity)
                        .setTitle(" ")
                        .setSubtitle(" ")
                        .setDescription(" ")
                        .setNegativeButtonText("Use Pin")
                        .build();
                // Every callback except success and error is empty, so failures, cancellation and
                // unsupported cases simply leave the PIN screen in place.
                mBiometricManager.authenticate(new BiometricCallback() {
                    @Override
                    public void onSdkVersionNotSupported() {

                    }

                    @Override
                    public void onBiometricAuthenticationNotSupported() {

                    }

                    @Override
                    public void onBiometricAuthenticationNotAvailable() {

                    }

                    @Override
                    public void onBiometricAuthenticationPermissionNotGranted() {

                    }

                    @Override
                    public void onBiometricAuthenticationInternalError(String error) {

                    }

                    @Override
                    public void onAuthenticationFailed() {

                    }

                    @Override
                    public void onAuthenticationCancelled() {

                    }

                    @Override
                    public void onAuthenticationSuccessful() {
                        // Biometric success closes the lock screen the same way a correct PIN
                        // does.
                        hideKeyboard(activity);
                        dialog.dismiss();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Error code 7 is the only one given user feedback, a short toast; all
                        // other error codes pass silently and leave the PIN screen up.
                        if (errorCode == 7) {
                            Toast.makeText(activity, "Too many attempts. Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        // Same digit-accumulating keypad as in appLockDialog, writing into this method's own
        // currentInput.
        new NumKeyboard(dialog, new OnKeyPressListener() {
            @Override
            public void onKeyPressed(String number) {
                currentInput[0] = currentInput[0].concat(number);
                pinView.setText(currentInput[0]);
            }

            @Override
            public void onOkPressed(View view) {
            }

            @Override
            public void onOnDeletePressed(View view) {
                if (currentInput[0] != null && currentInput[0].length() > 0) {
                    currentInput[0] = currentInput[0].substring(0, currentInput[0].length() - 1);
                }
                pinView.setText(currentInput[0]);
            }
        });

        // Runs right after the dialog is built and shown, so the caller receives the dialog handle
        // while the screen is still locked.
        listener.onClick(dialog, "");
    }

    /**
     * Unlock screen that reports its outcome: a correct PIN or successful biometric check calls
     * onDone, and the visible cancel label calls onCancel.
     */
    public void askAppLockDialog(Activity activity, AppLockListener listener) {
        final String[] currentInput = {""};

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.app_lock_layout);
        dialog.setCancelable(false);
        dialog.show();

        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
        // Cancel only forwards to onCancel; unlike appLockDialog, it neither hides the keyboard
        // nor dismisses the dialog here.
        cancelBtn.setOnClickListener(v -> {
                    listener.onCancel();
                }
        );

        PinView pinView = dialog.findViewById(R.id.et_pass);
        pinView.setFocusable(false);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A match with the stored PIN hides the keyboard, dismisses and reports onDone, in
                // that order; a miss shakes and clears after 200 ms.
                if (s.toString().length() == 4) {
                    if (s.toString().equals(new Preference(activity).getAppPin())) {
                        hideKeyboard(activity);
                        dialog.dismiss();
                        listener.onDone();
                    } else {
                        // Only animate on wrong attempt
                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        pinView.startAnimation(shakeAnim);
                        new Handler().postDelayed(() -> {
                            pinView.setText("");
                            currentInput[0] = "";
                        }, 200);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same biometric shortcut as the other unlock screen, gated by the preference and hardware
        // check.
        if (new Preference(activity).isFingerPrintLock()) {
            if (BiometricUtils.isHardwareSupported(activity)) {
                BiometricManager mBiometricManager = new BiometricManager.BiometricBuilder(activity)
                        .setTitle(" ")
                        .setSubtitle(" ")
                        .setDescription(" ")
                        .setNegativeButtonText("Use Pin")
                        .build();
                mBiometricManager.authenticate(new BiometricCallback() {
                    @Override
                    public void onSdkVersionNotSupported() {

                    }

                    @Override
                    public void onBiometricAuthenticationNotSupported() {

                    }

                    @Override
                    public void onBiometricAuthenticationNotAvailable() {

                    }

                    @Override
                    public void onBiometricAuthenticationPermissionNotGranted() {

                    }

                    @Override
                    public void onBiometricAuthenticationInternalError(String error) {

                    }

                    @Override
                    public void onAuthenticationFailed() {

                    }

                    @Override
                    public void onAuthenticationCancelled() {

                    }

                    @Override
                    public void onAuthenticationSuccessful() {
                        // Success follows the same close path as a correct PIN, including onDone,
                        // so the caller cannot tell which method unlocked.
                        hideKeyboard(activity);
                        dialog.dismiss();
                        listener.onDone();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (errorCode == 7) {
                            Toast.makeText(activity, "Too many attempts. Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        // Keypad wiring identical to the other PIN screens.
        new NumKeyboard(dialog, new OnKeyPressListener() {
            @Override
            public void onKeyPressed(String number) {
                currentInput[0] = currentInput[0].concat(number);
                pinView.setText(currentInput[0]);
            }

            @Override
            public void onOkPressed(View view) {
            }

            @Override
            public void onOnDeletePressed(View view) {
                if (currentInput[0] != null && currentInput[0].length() > 0) {
                    currentInput[0] = currentInput[0].substring(0, currentInput[0].length() - 1);
                }
                pinView.setText(currentInput[0]);
            }
        });
    }

    /**
     * Asks for a password with no checks; OK forwards the field's text, which may be empty, and
     * leaves dismissal to the listener.
     */
    public void passwordDialog(Activity activity, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.password_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextInputEditText passET = (TextInputEditText) dialog.findViewById(R.id.pass_et);

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            listener.onClick(dialog, passET.getText().toString());
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            hideKeyboard(activity);
            dialog.dismiss();
        });
        showSoftKeyboard(activity);
    }

    /**
     * Asks for the password of a protected item and checks it against realPass. forceToLock
     * decides the second button: CANCEL closes the dialog and finishes the activity, while SKIP
     * reports a null password.
     */
    public void passwordDialog(Activity activity, String realPass, boolean forceToLock, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.password_dialog, false)
                .cancelable(false)
                .backgroundColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .build();
        // The builder colours alone are not applied to the window background, so the window is
        // painted white as well.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        // When the item must stay locked the user cannot skip; the only exits are a matching
        // password or leaving the activity.
        if (forceToLock) {
            dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");
        } else {
            dialog.setActionButton(DialogAction.NEGATIVE, "SKIP");
        }

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextInputEditText passET = (TextInputEditText) dialog.findViewById(R.id.pass_et);
        TextView passTV = (TextView) dialog.findViewById(R.id.title);
        passTV.setText(activity.getResources().getString(R.string.enter_password));

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            String enterPass = passET.getText().toString();
            // Empty input is rejected before the match check, so the listener never gets an empty
            // string from OK.
            if (enterPass.equals("")) {
                Toast.makeText(activity, "Password cannot be empty", Toast.LENGTH_SHORT).show();
            } else if (PDFUtils.CheckPassIsValidOrNot(realPass, enterPass)) {
                listener.onClick(dialog, enterPass);
            } else {
                Toast.makeText(activity, "Password did not match!!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            hideKeyboard(activity);
            // With forceToLock the activity itself is closed, so the protected content behind the
            // dialog is never shown.
            if (forceToLock) {
                dialog.dismiss();
                activity.finish();
            } else {
                // Skip passes null instead of a string; since OK never forwards an empty string, a
                // null lets the listener tell a skip apart from a real password.
                listener.onClick(dialog, null);
            }
        });
        showSoftKeyboard(activity);
    }

    /**
     * Password entry with confirmation, titled by option. It uses old_pass_et as the first entry
     * and con_pass_et as the confirmation, with the middle field hidden.
     */
    public void passwordDialog(Activity activity, String option, String oldPass, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.set_password_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        View passLy = dialog.findViewById(R.id.pass_ly);
        // The middle field of set_password_dialog is hidden, leaving two visible boxes that are
        // compared with each other.
        passLy.setVisibility(View.GONE);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextInputEditText oldPassTV = (TextInputEditText) dialog.findViewById(R.id.old_pass_et);
        TextInputEditText passTV = (TextInputEditText) dialog.findViewById(R.id.con_pass_et);
        title.setText(option);
        // When oldPass is given it is prefilled and locked, so the user only retypes it in the
        // second box; for oldPass "abc", typing "abc" succeeds and "abd" shows the mismatch toast.
        if (oldPass != null) {
            oldPassTV.setText(oldPass);
            passTV.requestFocus();
            oldPassTV.setEnabled(false);
        } else {
            oldPassTV.requestFocus();
        }

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            String enterPass = oldPassTV.getText().toString();
            String enterCPass = passTV.getText().toString();
            // Emptiness is checked on the first box only; the match check then also rules out an
            // empty confirmation.
            if (enterPass.equals("")) {
                Toast.makeText(activity, "Password cannot be empty", Toast.LENGTH_SHORT).show();
            } else if (!enterCPass.equals(enterPass))
                Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
            else
                listener.onClick(dialog, enterCPass);
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            hideKeyboard(activity);
            dialog.dismiss();
        });
        showSoftKeyboard(activity);
    }

    /**
     * Edits watermark text, colour and placement, and returns all three to the listener. The
     * backImg flag chooses which placement is highlighted at first.
     */
    public void waterMarkDialog(Activity activity, String title, String name, int color, boolean backImg, WaterMarkClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.water_mark_layout, false)
                .cancelable(false)
                .build();
        dialog.show();

        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        EditText editText = (EditText) dialog.findViewById(R.id.rename_et);
        titleTv.setText(title);
        editText.setHint("Enter Watermark");

        // A null name leaves the field empty with only the hint showing.
        if (name != null)
            editText.setText(name);

        LineColorPicker colorPicker = (LineColorPicker) dialog.findViewById(R.id.lineColorPicker);
        LinearLayout loutFullPage = (LinearLayout) dialog.findViewById(R.id.loutFullPage);
        LinearLayout loutWaterMark = (LinearLayout) dialog.findViewById(R.id.loutWaterMark);
        ImageView icFullPage = (ImageView) dialog.findViewById(R.id.ic_full_page);
        ImageView icCorner = (ImageView) dialog.findViewById(R.id.ic_corner);
        TextView txtFullPage = (TextView) dialog.findViewById(R.id.txt_full_page);
        TextView txtWaterMark = (TextView) dialog.findViewById(R.id.txt_watermark);

        // Preselects the caller's colour; the colour read on OK is whatever the picker holds then.
        colorPicker.setSelectedColor(color);

        // The chosen option is drawn blue and the other black: true highlights full page and false
        // highlights the corner option.
        if (backImg) {
            icFullPage.setColorFilter(activity.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            icCorner.setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            txtFullPage.setTextColor(activity.getResources().getColor(R.color.blue));
            txtWaterMark.setTextColor(activity.getResources().getColor(R.color.black));
        } else {
            icFullPage.setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            icCorner.setColorFilter(activity.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            txtFullPage.setTextColor(activity.getResources().getColor(R.color.black));
            txtWaterMark.setTextColor(activity.getResources().getColor(R.color.blue));
        }

        // Tracks the current placement for the OK handler, true for full page and false for the
        // corner, starting from backImg; the two taps below repaint the highlight and update it.
        boolean[] clickType = {backImg};
        loutFullPage.setOnClickListener(v -> {
            icFullPage.setColorFilter(activity.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            icCorner.setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            txtFullPage.setTextColor(activity.getResources().getColor(R.color.blue));
            txtWaterMark.setTextColor(activity.getResources().getColor(R.color.black));
            clickType[0] = true;
        });

        loutWaterMark.setOnClickListener(v -> {
            icFullPage.setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            icCorner.setColorFilter(activity.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            txtFullPage.setTextColor(activity.getResources().getColor(R.color.black));
            txtWaterMark.setTextColor(activity.getResources().getColor(R.color.blue));
            clickType[0] = false;
        });

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        editText.setSelection(editText.getText().length());
        // OK passes text, colour and placement without checking them, so an empty watermark
        // reaches the listener; dismissal is left to it.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                view -> listener.onClick(dialog, editText.getText().toString(), colorPicker.getColor(), clickType[0]));
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                view -> {
                    hideKeyboard(activity);
                    dialog.dismiss();
                });
        showSoftKeyboard(activity);
    }

    /**
     * Cancelable notice that points the user to password settings; OK closes it and opens
     * SettingActivity.
     */
    public void passwordNotice(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.password_notice, false)
                .cancelable(true)
                .build();
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, SettingActivity.class);
            // The passReq extra set to true is handed to SettingActivity with the launch intent.
            intent.putExtra("passReq", true);
            activity.startActivity(intent);
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * One layout for two tasks: set true asks for a new password and confirmation, while set false
     * asks only for the current password so protection can be turned off.
     */
    public void setPassWordDialog(Activity activity, boolean set, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.set_password_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextInputEditText oldPassET = (TextInputEditText) dialog.findViewById(R.id.old_pass_et);
        TextInputEditText passET = (TextInputEditText) dialog.findViewById(R.id.pass_et);
        TextInputEditText cPassTV = (TextInputEditText) dialog.findViewById(R.id.con_pass_et);
        TextInputLayout oldPassLy = (TextInputLayout) dialog.findViewById(R.id.old_pass_ly);
        TextInputLayout passLy = (TextInputLayout) dialog.findViewById(R.id.pass_ly);
        TextInputLayout cPassLy = (TextInputLayout) dialog.findViewById(R.id.con_pass_ly);
        // Only the fields used by the chosen task are visible; pass_et and con_pass_et are read on
        // OK even when hidden, but are ignored in the turn-off case.
        if (set) {
            title.setText(activity.getResources().getString(R.string.turn_on_password_protection));
            oldPassLy.setVisibility(View.GONE);
            passLy.setVisibility(View.VISIBLE);
            cPassLy.setVisibility(View.VISIBLE);
        } else {
            title.setText(activity.getResources().getString(R.string.turn_off_password_protection));
            oldPassLy.setVisibility(View.VISIBLE);
            oldPassET.requestFocus();
            passLy.setVisibility(View.GONE);
            cPassLy.setVisibility(View.GONE);
        }

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            String enterPass = passET.getText().toString();
            String enterCPass = cPassTV.getText().toString();
            // When turning protection off, the typed current password is forwarded unchecked, even
            // if empty; checking it against the stored one is left to the listener.
            if (!set) {
                listener.onClick(dialog, oldPassET.getText().toString());
            } else if (enterPass.equals("")) {
                Toast.makeText(activity, "Password cannot be empty", Toast.LENGTH_SHORT).show();
            } else if (!enterCPass.equals(enterPass)) {
                Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
            } else {
                listener.onClick(dialog, enterPass);
            }
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            hideKeyboard(activity);
            dialog.dismiss();
        });
        showSoftKeyboard(activity);
    }

    /**
     * Changes a password after checking the old one against realPass. The new password reaches the
     * listener only when every check passes.
     */
    public void changePassWordDialog(Activity activity, String realPass, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.change_password_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.setActionButton(DialogAction.NEGATIVE, "CANCEL");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextInputEditText oldPassET = (TextInputEditText) dialog.findViewById(R.id.old_pass_et);
        TextInputEditText passET = (TextInputEditText) dialog.findViewById(R.id.pass_et);
        TextInputEditText cPassTV = (TextInputEditText) dialog.findViewById(R.id.con_pass_et);

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            String oldPass = oldPassET.getText().toString();
            String enterPass = passET.getText().toString();
            String enterCPass = cPassTV.getText().toString();
            // Checks run in a fixed order and only the first failure is shown. The old password
            // must match first, so a wrong old password is reported even if the new fields are
            // empty.
            if (!oldPass.equals(realPass)) {
                Toast.makeText(activity, "Incorrect Password", Toast.LENGTH_SHORT).show();
            } else if (enterPass.equals("")) {
                Toast.makeText(activity, "Password cannot be empty", Toast.LENGTH_SHORT).show();
            } else if (!enterCPass.equals(enterPass)) {
                Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
            } else if (oldPass.equals(enterPass)) {
                Toast.makeText(activity, "Old Password & new password must be different!!", Toast.LENGTH_SHORT).show();
            } else {
                listener.onClick(dialog, enterPass);
            }
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            hideKeyboard(activity);
            dialog.dismiss();
        });
        showSoftKeyboard(activity);
    }

    /**
     * General two-button alert. okName must not be null because it is compared with "" directly;
     * an empty okName skips labelling the positive button.
     */
    public void alertDialog(Activity activity, String title, String description, String okName,
                            String negativeName, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();
        if (!okName.equals(""))
            dialog.setActionButton(DialogAction.POSITIVE, okName);
        dialog.setActionButton(DialogAction.NEGATIVE, negativeName);

        // The positive button is coloured and given its click listener even when it was not
        // labelled above.
        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        TextView descriptionTv = (TextView) dialog.findViewById(R.id.description);

        titleTv.setText(title);
        descriptionTv.setText(description);

        // The positive action calls the listener with an empty string, while the negative one only
        // dismisses, so the listener runs only for a confirm.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                view -> listener.onClick(dialog, ""));
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> dialog.dismiss());
    }

    @SuppressLint("SetTextI18n")
    public void alertDialog(Activity activity, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();
        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        titleTv.setVisibility(View.GONE);
        description.setText(activity.getResources().getString(R.string.error_msg));
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> listener.onClick(dialog, ""));
    }

    @SuppressLint("SetTextI18n")
    public void alertDialog(Activity activity, String title, String des, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();
        dialog.setActionButton(DialogAction.POSITIVE, "OK");
        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        titleTv.setText(title);
        description.setText(des);
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> listener.onClick(dialog, ""));
    }


    /**
     * Explains a denied permission and offers to open this app's system settings page. When action
     * equals "finish", either choice also closes the activity.
     */
    @SuppressLint("SetTextI18n")
    public void permissionDialog(Activity activity, String action) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.permission_dialog, false)
                .cancelable(false)
                .build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();

        dialog.setActionButton(DialogAction.POSITIVE, "Settings");
        dialog.setActionButton(DialogAction.NEGATIVE, "Deny");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {

            // Builds a "package" URI from this app's package name so the settings page opens on
            // this app's details.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            dialog.dismiss();
            activity.startActivity(intent);
            // The settings screen is started before finish, so it opens on top and the user lands
            // back on the previous screen after leaving it.
            if (action.equals("finish")) {
                activity.finish();
            }
        });
        // Deny closes the dialog and, only for "finish", the activity too; any other action string
        // keeps the activity open.
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            dialog.dismiss();
            if (action.equals("finish")) {
                activity.finish();
            }
        });
    }

    /**
     * Chooses a scan filter and the auto-crop option. The filter grid is hidden until the current
     * filter name is tapped, and OK returns the shown filter name and checkbox state.
     */
    @SuppressLint("SetTextI18n")
    public void filterCropDialog(Activity activity, Preference preference, FilterChoiceListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.filter_crop_dialog, false)
                .cancelable(false)
                .build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();

        Animation scaleUp = AnimationUtils.loadAnimation(activity, R.anim.scal_up);
        Animation scaleDown = AnimationUtils.loadAnimation(activity, R.anim.scal_down);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.filter_recycleview);
        TextView filterTvBtn = (TextView) dialog.findViewById(R.id.tv_filter_name);
        AppCompatCheckBox cropCheckBox = (AppCompatCheckBox) dialog.findViewById(R.id.check_crop);

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        // Both settings come from Preference, with "Original" as the filter default and auto-crop
        // on by default.
        String previousFilter = preference.getString("filter_name", "Original");
        filterTvBtn.setText(previousFilter);
        cropCheckBox.setChecked(preference.getBoolean("autoCrop", true));
        // This local list only finds the saved filter's index for highlighting; indexOf returns -1
        // when the saved name is not among these eight.
        String[] filterList = {"Original", "Auto", "Light", "Scan", "Xerox", "Sharpen", "Enhance", "Dark"};
        int selectedItem = new ArrayList<String>(Arrays.asList(filterList)).indexOf(previousFilter);
        // The grid shows FilterUtils.filterNames() in four columns. Picking a filter updates the
        // label, saves it to Preference at once and collapses the grid, so Cancel does not undo
        // the saved filter.
        recyclerView.setAdapter(new FilterAdapter(activity, FilterUtils.filterNames(), selectedItem, true, (view, pos, name) -> {
                    filterTvBtn.setText(name);
                    preference.setString("filter_name", name);
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.startAnimation(scaleDown);
                    }
                }
        ));

        // Tapping the filter name toggles the grid's visibility, scaling it up when shown and down
        // when hidden.
        filterTvBtn.setOnClickListener(v -> {
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.startAnimation(scaleUp);
            } else {
                recyclerView.setVisibility(View.GONE);
                recyclerView.startAnimation(scaleDown);
            }
        });

        dialog.setActionButton(DialogAction.POSITIVE, "Ok");
        dialog.setActionButton(DialogAction.NEGATIVE, "Cancel");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.blue));

        // OK reports the label's current text rather than a stored index, together with the
        // checkbox state; the crop setting is not saved here, unlike the filter name.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            listener.onClick(dialog, filterTvBtn.getText().toString(), cropCheckBox.isChecked());
        });
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Fixed insufficient-storage warning whose only button, OK, calls the listener with an empty
     * string.
     */
    public void freeSpaceDialog(Activity activity, DialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_dialog, false)
                .cancelable(false)
                .build();
        dialog.show();
        dialog.setActionButton(DialogAction.POSITIVE, "OK");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.blue));
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        titleTv.setText(activity.getResources().getString(R.string.insufficient_storage));
        description.setText(activity.getResources().getString(R.string.free_space_warning));

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                view -> listener.onClick(dialog, ""));
    }

    /**
     * Shows a rounded bottom sheet listing arrayList under title; tapping a row reports its
     * position, then closes the sheet.
     */
    public void bottomSheet(Activity activity, String title, String[] arrayList, BottomSheetClickListener listener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        // Inflated with a null parent because setContentView below attaches the view to the sheet.
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.rounded_bottomsheet, null);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        TextView tvTitle = sheetView.findViewById(R.id.title);
        tvTitle.setText(title);

        RecyclerView recyclerView = sheetView.findViewById(R.id.bottomSheetRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The listener runs before dismiss, so it gets the position while the sheet is still on
        // screen.
        recyclerView.setAdapter(new BottomSheetAdapter(activity, arrayList, pos -> {
            listener.onClick(pos);
            bottomSheetDialog.dismiss();
        }));
    }

    /**
     * Same bottom sheet as above, with the icon array also handed to BottomSheetAdapter along with
     * the labels.
     */
    public void bottomSheet(Activity activity, String title, String[] arrayList, int[] icon, BottomSheetClickListener listener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.rounded_bottomsheet, null);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        TextView tvTitle = sheetView.findViewById(R.id.title);
        tvTitle.setText(title);

        RecyclerView recyclerView = sheetView.findViewById(R.id.bottomSheetRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new BottomSheetAdapter(activity, arrayList, icon, pos -> {
            listener.onClick(pos);
            bottomSheetDialog.dismiss();
        }));
    }

    /**
     * Builds, but does not show, a guide overlay that points at view with title as 20-size text.
     * It can be dismissed by a tap anywhere and is keyed by tId through oneTime; the caller must
     * show it.
     */
    public GuideView guildLine(Context ctx, View view, String title, String tId) {
        return new GuideView.Builder(ctx)
                .setContentText(title)
                .setContentTextSize(20)
                .setTargetView(view)
                .setDismissType(DismissType.anywhere)
                .oneTime(tId)
                .setGravity(Gravity.center)
                .build();
    }

    /**
     * Holder class: the JVM initialises it once, on first use, which is the call in getInstance,
     * so the CDialog is created only when first needed and every call gets the same object.
     */
    static class SingletonHolder {
        static final CDialog instance = new CDialog();

        private SingletonHolder() {
        }
    }
}
